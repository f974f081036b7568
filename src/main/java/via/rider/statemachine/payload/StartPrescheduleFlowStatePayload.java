package via.rider.statemachine.payload;

import androidx.annotation.NonNull;

import via.rider.model.BookingFlowStepsLoaderMode;

/**
 * Payload that starts the preschedule flow, with the loader the first step shows.
 */
public class StartPrescheduleFlowStatePayload extends PrescheduleStatePayload {

    public StartPrescheduleFlowStatePayload(@NonNull ProposalStatePayload payload, @NonNull BookingFlowStepsLoaderMode loaderMode) {
        super(payload);
        setBookingFlowStepsLoaderMode(loaderMode);
    }
}
