/*
 * A default announcement dialog whose only change is the skip_billing_announcement_dialog layout.
 * Everything else is inherited from DefaultAnnouncementDialog, which receives the constructor's
 * arguments unchanged.
 */
package via.rider.dialog;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import hinwech.neumunster.R;

import via.rider.infra.entity.announcement.Announcement;

public class SkipBillingAnnouncementDialog extends DefaultAnnouncementDialog implements View.OnClickListener
{
    public SkipBillingAnnouncementDialog(@NonNull Activity activity, AnnouncementType announcementType,
            Announcement announcement, AnnouncementDialogListener listener)
    {
        super(activity, announcementType, announcement, listener);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.skip_billing_announcement_dialog;
    }

}
