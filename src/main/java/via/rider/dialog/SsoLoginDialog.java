package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import hinwech.neumunster.R;
import via.rider.infra.entity.announcement.Announcement;

/** The default announcement dialog showing an announcement whose button starts the single sign-on login; the handler's listener carries out the button. */
public class SsoLoginDialog extends DefaultAnnouncementDialog {
    public SsoLoginDialog(@NonNull Activity activity, AnnouncementType announcementType, Announcement announcement,
            AnnouncementDialogListener listener) {
        super(activity, announcementType, announcement, listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.default_announcement_dialog;
    }
}
