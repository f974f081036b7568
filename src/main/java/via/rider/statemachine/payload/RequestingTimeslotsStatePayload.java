/*
 * Fixes the timeslot methods and booking types when built, copying the given lists so later
 * changes to the caller's lists do not reach them, and treating a null list as empty. The response
 * map starts empty and both counters at zero; they change only through the map returned by
 * getTimeslotsResponses and the two counter setters. getNumOfTimeslotsRequestsToMake gives the
 * request count those counters can be compared against.
 */
package via.rider.statemachine.payload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import via.rider.frontend.entity.ride.recurring.BookingTypeEnum;
import via.rider.model.BookingFlowStepsLoaderMode;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.repository.PreschedulingTimeslotsRepository;

/**
 * Payload while timeslots are requested, one request per supported timeslot method (one request
 * when there is none). The responses are collected by method until all have arrived.
 */
public class RequestingTimeslotsStatePayload extends PrescheduleStatePayload {

    public enum RequestPhase {
        SEND_GET_CITY,
        SEND_TIMESLOTS,
        ALL_SENT
    }

    private RequestPhase requestPhase;
    private final List<String> supportedTimeslotsMethods;
    private final List<BookingTypeEnum> bookingTypes;
    /**
     * Keyed by timeslot method; the map is mutable and handed out directly by its getter.
     */
    private final HashMap<String, PrescheduledTimeslotsResponse> timeslotsResponses = new HashMap<>();
    private int numOfTimeslotsResponses;
    private int numOfTimeslotsResponseErrors;

    /**
     * Takes the methods and booking types the timeslots repository holds now.
     */
    public RequestingTimeslotsStatePayload(@NonNull ProposalStatePayload payload, boolean scheduleSkeleton) {
        // Reads the repository singleton once, at construction, so methods the repository gains
        // afterwards are not seen by this payload.
        this(payload, PreschedulingTimeslotsRepository.getInstance().getSupportedTimeslotMethods(),
                PreschedulingTimeslotsRepository.getInstance().getBookingTypes(), scheduleSkeleton);
    }

    public RequestingTimeslotsStatePayload(@NonNull ProposalStatePayload payload, @Nullable List<String> supportedTimeslotsMethods,
                                           @Nullable List<BookingTypeEnum> bookingTypes, boolean scheduleSkeleton) {
        super(payload);
        // Copied into a new list; null becomes an empty list, so the getters never return null.
        this.supportedTimeslotsMethods = supportedTimeslotsMethods != null ? new ArrayList<>(supportedTimeslotsMethods) : new ArrayList<>();
        this.bookingTypes = bookingTypes != null ? new ArrayList<>(bookingTypes) : new ArrayList<>();
        // Starts at SEND_TIMESLOTS whatever the source was; SEND_GET_CITY is reached only through
        // setRequestPhase.
        requestPhase = RequestPhase.SEND_TIMESLOTS;
        // Without the flag, the loader mode copied from the source payload is kept.
        if (scheduleSkeleton) {
            setBookingFlowStepsLoaderMode(BookingFlowStepsLoaderMode.SCHEDULE_SKELETON);
        }
    }

    @NonNull
    public RequestPhase getRequestPhase() {
        return requestPhase;
    }

    public void setRequestPhase(@NonNull RequestPhase requestPhase) {
        this.requestPhase = requestPhase;
    }

    @NonNull
    public List<String> getSupportedTimeslotsMethods() {
        return supportedTimeslotsMethods;
    }

    @NonNull
    public List<BookingTypeEnum> getBookingTypes() {
        return bookingTypes;
    }

    @NonNull
    public HashMap<String, PrescheduledTimeslotsResponse> getTimeslotsResponses() {
        return timeslotsResponses;
    }

    /**
     * At least one request: three methods give 3, and an empty list still gives 1.
     */
    public int getNumOfTimeslotsRequestsToMake() {
        return Math.max(1, supportedTimeslotsMethods.size());
    }

    public int getNumOfTimeslotsResponses() {
        return numOfTimeslotsResponses;
    }

    public void setNumOfTimeslotsResponses(int numOfTimeslotsResponses) {
        this.numOfTimeslotsResponses = numOfTimeslotsResponses;
    }

    public int getNumOfTimeslotsResponseErrors() {
        return numOfTimeslotsResponseErrors;
    }

    public void setNumOfTimeslotsResponseErrors(int numOfTimeslotsResponseErrors) {
        this.numOfTimeslotsResponseErrors = numOfTimeslotsResponseErrors;
    }
}
