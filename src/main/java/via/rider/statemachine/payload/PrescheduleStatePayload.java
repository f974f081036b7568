/*
 * Proposal payload extended with two timer flags and the ride validation response; the selected
 * proposal is inherited. The proposal copy constructor carries the parent's fields, and these
 * three come along only when the source is itself a preschedule payload, so moving between
 * preschedule payloads keeps them while starting from a plain proposal payload resets them to
 * false, false and null.
 */
package via.rider.statemachine.payload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.response.ValidatePrescheduledRideResponse;

/**
 * Payload of the preschedule (booking flow) states: the proposal timers, the validation response
 * and the proposal the rider selected.
 */
public class PrescheduleStatePayload extends ProposalStatePayload {

    private boolean startZoomChangeTimer;
    private boolean startProposalTimer;
    private ValidatePrescheduledRideResponse validatePrescheduledRideResponse;

    public PrescheduleStatePayload(@NonNull ProposalStatePayload payload) {
        super(payload);
        if (payload instanceof PrescheduleStatePayload) {
            PrescheduleStatePayload other = (PrescheduleStatePayload) payload;
            startZoomChangeTimer = other.startZoomChangeTimer;
            startProposalTimer = other.startProposalTimer;
            validatePrescheduledRideResponse = other.validatePrescheduledRideResponse;
        }
    }

    /**
     * Starts from a fresh CorePayload, so it shares zone and bottom sheet state with no other
     * payload.
     */
    public PrescheduleStatePayload() {
        super(new CorePayload());
    }

    public boolean isStartZoomChangeTimer() {
        return startZoomChangeTimer;
    }

    public PrescheduleStatePayload setStartZoomChangeTimer(boolean startZoomChangeTimer) {
        this.startZoomChangeTimer = startZoomChangeTimer;
        return this;
    }

    public boolean isStartProposalTimer() {
        return startProposalTimer;
    }

    /**
     * The getter is isStartProposalTimer while the setter is setIsStartProposalTimer; both touch
     * the same field.
     */
    public PrescheduleStatePayload setIsStartProposalTimer(boolean startProposalTimer) {
        this.startProposalTimer = startProposalTimer;
        return this;
    }

    /**
     * Overridden only to narrow the return type, so a chain of preschedule setters keeps the
     * subclass type.
     */
    @Override
    public PrescheduleStatePayload setSelectedProposalContainer(@Nullable RideProposalContainer selectedProposalContainer) {
        super.setSelectedProposalContainer(selectedProposalContainer);
        return this;
    }

    @Nullable
    public ValidatePrescheduledRideResponse getValidatePrescheduledRideResponse() {
        return validatePrescheduledRideResponse;
    }

    public PrescheduleStatePayload setValidatePrescheduledRideResponse(@Nullable ValidatePrescheduledRideResponse response) {
        this.validatePrescheduledRideResponse = response;
        return this;
    }
}
