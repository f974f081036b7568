/*
 * Turns a tapped announcement button into a trip state machine event. Each callback looks up the
 * button payload stored for its action and dispatches an Event built from that button's event
 * class and payload.
 */
package via.rider.activities;

import androidx.annotation.NonNull;

import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.statemachine.TripStateMachine;
import via.rider.statemachine.viewaction.ButtonViewActionPayload;
import via.rider.statemachine.viewaction.ViewActionPayloadAnnouncement;
import via.statemachine.Event;

/**
 * Answers the skip-billing announcement of a proposal: its confirm and dismiss buttons send the trip the
 * events the payload holds for OK and DISMISS.
 */
class SkipBillingAnnouncementListener implements DefaultAnnouncementDialog.AnnouncementDialogListener {
    private final MapActivity activity;
    private final ViewActionPayloadAnnouncement payload;

    SkipBillingAnnouncementListener(@NonNull MapActivity activity, @NonNull ViewActionPayloadAnnouncement payload) {
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void onConfirm() {
        dispatch(payload.getButtons().get(AnnouncementButtonAction.OK));
    }

    @Override
    public void onDismiss() {
        dispatch(payload.getButtons().get(AnnouncementButtonAction.DISMISS));
    }

    private void dispatch(ButtonViewActionPayload button) {
        // Nothing is sent if the payload has no button for this action, or once the map activity
        // is finishing, so a late dismissal never moves the trip state.
        if (button != null && !activity.isFinishing()) {
            TripStateMachine.getInstance().dispatch(new Event.Builder(button.getEventClass()).setPayload(button.getPayload()));
        }
    }
}
