/*
 * Reuses DefaultAnnouncementDialog with a null announcement type and the default announcement
 * layout. Its negative action is overridden to CANCEL_PRESCHEDULED_RIDE and its positive action to
 * DISMISS.
 */
package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import hinwech.neumunster.R;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

public class CancelPrescheduledRideDialog extends DefaultAnnouncementDialog {

    public CancelPrescheduledRideDialog(@NonNull Activity activity, Announcement announcement, AnnouncementDialogListener listener) {
        super(activity, null, announcement, listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.default_announcement_dialog;
    }

    @Override
    public AnnouncementButtonAction getNegativeAction2() {
        return AnnouncementButtonAction.CANCEL_PRESCHEDULED_RIDE;
    }

    @Override
    public AnnouncementButtonAction getPositiveAction2() {
        return AnnouncementButtonAction.DISMISS;
    }

}
