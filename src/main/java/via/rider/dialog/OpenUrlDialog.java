package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import hinwech.neumunster.R;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/** The default announcement dialog showing an announcement whose button opens a web page; the handler's listener carries out the button. */
public class OpenUrlDialog extends DefaultAnnouncementDialog {
    public OpenUrlDialog(@NonNull Activity activity, AnnouncementType announcementType, Announcement announcement,
            AnnouncementDialogListener listener) {
        super(activity, announcementType, announcement, listener);
    }

    /** The handler gives no type: the button that opens the page is the positive one, a dismissing one the negative. */
    @Override
    public AnnouncementButtonAction getPositiveAction2() {
        return AnnouncementButtonAction.OPEN_URL;
    }

    @Override
    public AnnouncementButtonAction getNegativeAction2() {
        return AnnouncementButtonAction.DISMISS;
    }

    @Override
    public int getLayoutId() {
        return R.layout.default_announcement_dialog;
    }
}
