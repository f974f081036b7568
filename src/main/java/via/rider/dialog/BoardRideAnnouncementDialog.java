/*
 * Reuses DefaultAnnouncementDialog with the BOARD_RIDE announcement type and supplies the
 * passengers announcement layout through getLayoutId.
 */
package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import hinwech.neumunster.R;

import via.rider.infra.entity.announcement.Announcement;

public class BoardRideAnnouncementDialog extends DefaultAnnouncementDialog {

    public BoardRideAnnouncementDialog(@NonNull Activity activity, Announcement announcement, AnnouncementDialogListener listener) {
        super(activity, AnnouncementType.BOARD_RIDE, announcement, listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.passengers_announcement_dialog;
    }

}
