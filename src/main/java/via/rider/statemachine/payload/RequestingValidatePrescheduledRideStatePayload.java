/*
 * Preschedule payload that also holds a ride schedule and a timeslot method, both fixed at
 * construction since neither has a setter.
 */
package via.rider.statemachine.payload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.components.timepicker.timeslots.RideSchedule;

/**
 * Payload while the chosen schedule is validated: the schedule and the timeslot method it was
 * picked with.
 */
public class RequestingValidatePrescheduledRideStatePayload extends PrescheduleStatePayload {

    private RideSchedule rideSchedule;
    private String selectedTimeslotMethod;

    /**
     * Builds on the no-argument parent, so it gets a fresh CorePayload and leaves the schedule and
     * method null.
     */
    public RequestingValidatePrescheduledRideStatePayload() {
    }

    public RequestingValidatePrescheduledRideStatePayload(@NonNull ProposalStatePayload payload, @Nullable RideSchedule rideSchedule,
                                                          @Nullable String selectedTimeslotMethod) {
        // Copies the proposal fields first; either added value may be null.
        super(payload);
        this.rideSchedule = rideSchedule;
        this.selectedTimeslotMethod = selectedTimeslotMethod;
    }

    @Nullable
    public RideSchedule getRideSchedule() {
        return rideSchedule;
    }

    @Nullable
    public String getSelectedTimeslotMethod() {
        return selectedTimeslotMethod;
    }
}
