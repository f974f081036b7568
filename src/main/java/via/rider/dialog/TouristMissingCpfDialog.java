/*
 * A default announcement dialog that reuses the rider_missing_cpf_dialog layout, so it looks the
 * same as RiderMissingCpfDialog. Everything else is inherited from DefaultAnnouncementDialog.
 */
package via.rider.dialog;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import hinwech.neumunster.R;

import via.rider.infra.entity.announcement.Announcement;

public class TouristMissingCpfDialog extends DefaultAnnouncementDialog implements View.OnClickListener
{

    public TouristMissingCpfDialog(@NonNull Activity activity, AnnouncementType announcementType,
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
