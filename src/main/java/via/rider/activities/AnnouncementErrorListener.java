package via.rider.activities;

import androidx.annotation.NonNull;

import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.statemachine.viewaction.ActionViewActionPayload;

/**
 * Answers the announcement shown for a failed action: confirming it reports true to the action's callback,
 * dismissing it false.
 */
class AnnouncementErrorListener implements DefaultAnnouncementDialog.AnnouncementDialogListener {
    private final MapActivity activity;
    private final ActionViewActionPayload payload;

    AnnouncementErrorListener(@NonNull MapActivity activity, @NonNull ActionViewActionPayload payload) {
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void onConfirm() {
        if (!activity.isFinishing()) {
            payload.getCallback().call(Boolean.TRUE);
        }
    }

    @Override
    public void onDismiss() {
        if (!activity.isFinishing()) {
            payload.getCallback().call(Boolean.FALSE);
        }
    }
}
