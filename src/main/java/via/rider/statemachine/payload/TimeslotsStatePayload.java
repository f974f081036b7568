/*
 * Preschedule payload that keeps the map and list it is given as they are, without copying, so
 * later changes to them by the caller show here; either may be null.
 */
package via.rider.statemachine.payload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;

import via.rider.frontend.entity.ride.recurring.BookingTypeEnum;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;

/**
 * Payload of the timeslots step: the timeslots received for each method and the booking types.
 */
public class TimeslotsStatePayload extends PrescheduleStatePayload {

    private final HashMap<String, PrescheduledTimeslotsResponse> timeslotsResponses;
    private final List<BookingTypeEnum> bookingTypes;

    public TimeslotsStatePayload(@NonNull ProposalStatePayload payload, @Nullable HashMap<String, PrescheduledTimeslotsResponse> timeslotsResponses,
                                 @Nullable List<BookingTypeEnum> bookingTypes) {
        super(payload);
        // Stored by reference, so a map taken from a RequestingTimeslotsStatePayload would stay
        // shared with it.
        this.timeslotsResponses = timeslotsResponses;
        this.bookingTypes = bookingTypes;
    }

    @Nullable
    public HashMap<String, PrescheduledTimeslotsResponse> getTimeslotsResponses() {
        return timeslotsResponses;
    }

    @Nullable
    public List<BookingTypeEnum> getBookingTypes() {
        return bookingTypes;
    }
}
