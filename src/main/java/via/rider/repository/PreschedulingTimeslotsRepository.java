package via.rider.repository;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import via.rider.frontend.entity.ride.recurring.BookingTypeEnum;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;

/**
 * What the server offers for prescheduling the ride being booked: the booking types, the timeslot
 * methods (such as "departure" and "arrival") with the timeslots of each, and the method the rider
 * picked. Kept in memory for the booking.
 */
public final class PreschedulingTimeslotsRepository {
    /** Methods are shown in this order, whatever order the server lists them in. */
    private static final List<String> FIXED_ORDER = Arrays.asList("departure", "arrival");

    private static final PreschedulingTimeslotsRepository INSTANCE = new PreschedulingTimeslotsRepository();

    private List<String> supportedTimeslotMethods = new ArrayList<>();
    private List<BookingTypeEnum> bookingTypes = new ArrayList<>();
    private final HashMap<String, PrescheduledTimeslotsResponse> responseMap = new HashMap<>();
    @Nullable
    private String selectedTimeslotMethod;
    @Nullable
    private String origin;

    private PreschedulingTimeslotsRepository() {
    }

    public static PreschedulingTimeslotsRepository getInstance() {
        return INSTANCE;
    }

    public List<String> getSupportedTimeslotMethods() {
        return supportedTimeslotMethods;
    }

    public void setSupportedTimeslotMethods(@Nullable List<String> methods) {
        supportedTimeslotMethods = methods == null ? new ArrayList<>() : new ArrayList<>(methods);
    }

    /** The supported methods, the known ones first in their fixed order. */
    public List<String> getSupportedTimeSlotsFixedOrder() {
        List<String> ordered = new ArrayList<>();
        for (String method : FIXED_ORDER) {
            if (supportedTimeslotMethods.contains(method)) ordered.add(method);
        }
        for (String method : supportedTimeslotMethods) {
            if (!ordered.contains(method)) ordered.add(method);
        }
        return ordered;
    }

    public List<BookingTypeEnum> getBookingTypes() {
        return bookingTypes;
    }

    public void setBookingTypes(@Nullable List<BookingTypeEnum> types) {
        bookingTypes = types == null ? new ArrayList<>() : new ArrayList<>(types);
    }

    public boolean containsImmediateBookingType() {
        return bookingTypes.contains(BookingTypeEnum.IMMEDIATE);
    }

    public boolean containsTodayNowBookingType() {
        return bookingTypes.contains(BookingTypeEnum.TODAY_NOW);
    }

    public boolean containsScheduleBookingType() {
        return bookingTypes.contains(BookingTypeEnum.SCHEDULED);
    }

    public boolean containsTodayNowAndScheduleBookingType() {
        return containsTodayNowBookingType() && containsScheduleBookingType();
    }

    public HashMap<String, PrescheduledTimeslotsResponse> getResponseMap() {
        return responseMap;
    }

    public HashMap<String, PrescheduledTimeslotsResponse> getResponses() {
        return responseMap;
    }

    @Nullable
    public PrescheduledTimeslotsResponse getTimeslotsFor(@Nullable String method) {
        return method == null ? null : responseMap.get(method);
    }

    @Nullable
    public String getSelectedTimeslotMethod() {
        return selectedTimeslotMethod;
    }

    public void setSelectedTimeslotMethod(@Nullable String method) {
        selectedTimeslotMethod = method;
    }

    /** Where the prescheduling flow was opened from. */
    public void setOrigin(@Nullable String origin) {
        this.origin = origin;
    }
}
