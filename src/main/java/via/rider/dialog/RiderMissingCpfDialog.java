/*
 * A default announcement dialog that only swaps in the rider_missing_cpf_dialog layout. Everything
 * else is inherited from DefaultAnnouncementDialog, and TouristMissingCpfDialog uses the same
 * layout.
 */
package via.rider.dialog;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import hinwech.neumunster.R;

import via.rider.infra.entity.announcement.Announcement;

public class RiderMissingCpfDialog extends DefaultAnnouncementDialog implements View.OnClickListener
{
    public RiderMissingCpfDialog(@NonNull Activity activity, AnnouncementType announcementType,
            Announcement announcement, AnnouncementDialogListener listener)
    {
        super(activity, announcementType, announcement, listener);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.rider_missing_cpf_dialog;
    }
}
