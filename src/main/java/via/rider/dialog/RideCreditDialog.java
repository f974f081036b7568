package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import hinwech.neumunster.R;
import via.rider.infra.entity.announcement.Announcement;

/** The default announcement dialog showing an announcement whose button opens the ride credit or the pass purchase screen; the handler's listener carries out the button. */
public class RideCreditDialog extends DefaultAnnouncementDialog {
    public RideCreditDialog(@NonNull Activity activity, AnnouncementType announcementType, Announcement announcement,
            AnnouncementDialogListener listener) {
        super(activity, announcementType, announcement, listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.default_announcement_dialog;
    }
}
