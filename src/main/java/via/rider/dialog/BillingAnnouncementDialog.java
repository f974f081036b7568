package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import hinwech.neumunster.R;
import via.rider.infra.entity.announcement.Announcement;

/**
 * The default announcement dialog for an announcement that leads to billing (adding a payment
 * method or opening the billing screen); the caller's listener carries out the buttons.
 */
public class BillingAnnouncementDialog extends DefaultAnnouncementDialog {
    public BillingAnnouncementDialog(@NonNull Activity activity, AnnouncementType announcementType, Announcement announcement,
            AnnouncementDialogListener listener) {
        super(activity, announcementType, announcement, listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.default_announcement_dialog;
    }
}
