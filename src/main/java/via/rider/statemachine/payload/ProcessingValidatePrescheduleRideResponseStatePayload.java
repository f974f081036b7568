/*
 * Preschedule payload built from a proposal payload with the validation response set after the
 * copy, so it replaces whatever the source carried, even when the given response is null.
 */
package via.rider.statemachine.payload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.frontend.response.ValidatePrescheduledRideResponse;

/**
 * Payload while the validation response is processed.
 */
public class ProcessingValidatePrescheduleRideResponseStatePayload extends PrescheduleStatePayload {

    public ProcessingValidatePrescheduleRideResponseStatePayload(@NonNull ProposalStatePayload payload,
                                                                 @Nullable ValidatePrescheduledRideResponse response) {
        super(payload);
        setValidatePrescheduledRideResponse(response);
    }
}
