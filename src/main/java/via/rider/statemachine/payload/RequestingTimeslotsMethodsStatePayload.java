/*
 * Preschedule payload that records which request of the timeslot methods step has been sent and
 * sets the step's loader mode. The phase starts at SEND_GET_CITY when a city request is wanted and
 * at SEND_TIMESLOTS_METHODS otherwise, and changes only through setRequestPhase.
 */
package via.rider.statemachine.payload;

import androidx.annotation.NonNull;

import via.rider.model.BookingFlowStepsLoaderMode;

/**
 * Payload while the timeslot methods are requested: the city is fetched first when asked for, then
 * the methods.
 */
public class RequestingTimeslotsMethodsStatePayload extends PrescheduleStatePayload {

    public enum RequestPhase {
        SEND_GET_CITY,
        SEND_TIMESLOTS_METHODS,
        ALL_SENT
    }

    private RequestPhase requestPhase;

    public RequestingTimeslotsMethodsStatePayload(@NonNull ProposalStatePayload payload, boolean requestGetCity,
                                                  @NonNull BookingFlowStepsLoaderMode loaderMode) {
        super(payload);
        requestPhase = requestGetCity ? RequestPhase.SEND_GET_CITY : RequestPhase.SEND_TIMESLOTS_METHODS;
        // Applied after the copy, so it overrides the loader mode taken from the source payload.
        setBookingFlowStepsLoaderMode(loaderMode);
    }

    @NonNull
    public RequestPhase getRequestPhase() {
        return requestPhase;
    }

    public void setRequestPhase(@NonNull RequestPhase requestPhase) {
        this.requestPhase = requestPhase;
    }
}
