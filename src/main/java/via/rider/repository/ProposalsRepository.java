/*
 * Builds and sends the network requests for scheduling a ride ahead of time: validating a
 * prescheduled and possibly recurring proposal, booking it, fetching a price breakdown and sending
 * a terms-acceptance app event. Validation enters through the public requestPrescheduleProposal
 * overloads, which all narrow to the widest one. That overload checks the stored origin and
 * destination, runs a route-permission check in a coroutine, and then callPrescheduleProposal
 * assembles the request from app-wide repositories. In-flight validation requests are kept in the
 * static sSentRequests map, keyed by request class, so the cancel methods can reach them from any
 * instance. Times go on the wire as epoch seconds, taken from Date milliseconds divided by 1000.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dagger.hilt.android.EntryPointAccessors;

import hinwech.neumunster.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.BuildersKt;

import org.jetbrains.annotations.NotNull;

import via.rider.analytics.UserEngagementTracking;
import via.rider.analytics.logs.trip.prescheduling.PreschedulingErrorLog;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.features.heartbeat.HeartBeatInfoUseCase;
import via.rider.features.passengers_and_luggage.model.PassengersAndLuggageSelection;
import via.rider.features.proposal.analytics.BookingSuccessEvent;
import via.rider.features.service_area.module.ServiceAreaEntryPoint;
import via.rider.features.service_area.usecase.IsRoutePermittedUseCase;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientDetails;
import via.rider.frontend.entity.location.EnteredLocation;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.entity.payment.AccountContext;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.ride.TravelReasonDetails;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.request.AcceptAgreementsRequest;
import via.rider.frontend.request.PriceBreakdownRequest;
import via.rider.frontend.request.PrescheduledRecurringRideRequest;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.SendAppEventRequest;
import via.rider.frontend.request.ValidatePrescheduledRideRequest;
import via.rider.frontend.request.body.ValidatePrescheduledRecurringSeriesRideReq;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.frontend.response.SendAppEventResponse;
import via.rider.frontend.response.ValidatePrescheduledRideResponse;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.PlusOneTypesManager;
import via.rider.model.AddressEntity;
import via.rider.model.LocationSource;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository;
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection;
import via.rider.AppComponent;

/**
 * Holds no per-call state beyond injected collaborators; everything a request needs is read from
 * shared repositories at the moment the request is built.
 */
public class ProposalsRepository {
    /**
     * Static, so it is shared by every instance and survives this object. It holds at most one
     * request per class: putting a new validation request overwrites the map entry for the earlier
     * one but does not cancel that earlier request. Entries are removed by the request's own
     * success and error callbacks, or by the cancel methods.
     */
    public static HashMap<Class<? extends RiderBaseRequest>, RiderBaseRequest> sSentRequests = new HashMap<>();

    private final OriginDestinationUserSelectionRepository originDestinationUserSelectionRepository;
    private final Context appContext;
    private final HeartBeatInfoUseCase mFastHeartbeatUntilRideStatusChangeUseCase;
    private final IsRoutePermittedUseCase isRoutePermittedUseCase;

    /**
     * Route permission comes from a Hilt entry point, and the other collaborators come from the
     * AppComponent singleton. Only the application context is kept, so holding this repository
     * does not keep an Activity alive.
     */
    public ProposalsRepository(Context appContext) {
        ServiceAreaEntryPoint serviceAreaEntryPoint = EntryPointAccessors.fromApplication(appContext, ServiceAreaEntryPoint.class);
        this.isRoutePermittedUseCase = serviceAreaEntryPoint.isRoutePermittedUseCase();
        this.mFastHeartbeatUntilRideStatusChangeUseCase = AppComponent.getInstance().getHeartBeatStatus();
        this.originDestinationUserSelectionRepository = AppComponent.getInstance().getMapActivityState();
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Expects both origin and destination selections to be non-null with non-null addresses; the
     * widest requestPrescheduleProposal checks this before calling. The request is registered in
     * sSentRequests so it can be cancelled while pending.
     */
    private void callPrescheduleProposal(WhoAmI whoAmI,
                                         ClientDetails clientDetails,
                                         Long prescheduledRideId,
                                         CorePayload corePayload,
                                         List<PlusOneType> plusOneTypes,
                                         String travelReason,
                                         RideSchedule rideSchedule,
                                         String selectedTimeslotMethod,
                                         ResponseListener<ValidatePrescheduledRideResponse> successHandler,
                                         ErrorListener errorHandler,
                                         List<String> passengerNames,
                                         Long cityId,
                                         List<String> intermodalFeatures) {

        // Without a schedule the ride is one-time (OT), and recurring days and the recurring end
        // date stay null.
        RecurringType recurringType = RecurringType.OT;
        List<String> recurringDays = null;
        Long endDate = null;
        Long recurringEndDate = null;
        if (rideSchedule != null) {
            recurringType = ObjectUtils.resolveOrElse(() -> rideSchedule.getRecurringSeriesType(), recurringType);
            // endDate is filled whenever the schedule has a recurring end date, even for OT rides.
            // For example, 1,700,000,000,500 ms becomes 1,700,000,000 s.
            endDate = (rideSchedule.getRecurringEndDate() != null) ? (rideSchedule.getRecurringEndDate().getTime() / 1000) : null;

            // Only a recurring series also sends the day names and repeats endDate as
            // recurringEndDate.
            if (recurringType != RecurringType.OT) {
                recurringDays = rideSchedule.getRecurringDaysNames();
                recurringEndDate = endDate;
            }
        }

        NotesRepository notesRepository = AppComponent.getInstance().getNotesRepository();

        PrescheduledRecurringSeriesRideDetails prescheduledRideDetails = createPrescheduledRecurringSeriesRideDetails(selectedTimeslotMethod, rideSchedule);

        PassengersAndLuggageSelection passengersAndLuggageSelection = AppComponent.getInstance().getPassengersAndLuggageRepository().getCurrentState();
        // With no passengers-and-luggage state, the count defaults to a single passenger.
        Integer totalPassengerCount = passengersAndLuggageSelection != null ? passengersAndLuggageSelection.getTotalPassengerCount() : 1;

        UserLocationSelection selectedOrigin = originDestinationUserSelectionRepository.getOriginSelection();
        UserLocationSelection selectedDestination = originDestinationUserSelectionRepository.getDestinationSelection();

        // Each endpoint becomes an EnteredLocation, or null when its coordinates are missing. The
        // manual-selection flag is true only when the location type is the ManualSelection
        // instance, and the travel reason is wrapped only when one was given.
        PrescheduledRecurringSeriesDetails rideDetails = new PrescheduledRecurringSeriesDetails(
                locationFrom(selectedOrigin.getLatLng(),
                        getShortNameFromEntity(selectedOrigin.getAddress()),
                        getFullAddressFromEntity(selectedOrigin.getAddress()),
                        selectedOrigin.getLocationType() == LocationSource.ManualSelection.INSTANCE),
                locationFrom(selectedDestination.getLatLng(),
                        getShortNameFromEntity(selectedDestination.getAddress()),
                        getFullAddressFromEntity(selectedDestination.getAddress()),
                        selectedDestination.getLocationType() == LocationSource.ManualSelection.INSTANCE),
                totalPassengerCount,
                recurringType,
                plusOneTypes,
                travelReason != null ? new TravelReasonDetails(travelReason, null) : null,
                recurringDays);

        // Both callbacks drop the map entry before forwarding, so a later cancel call no longer
        // finds a request that has already finished.
        BaseRequest<ValidatePrescheduledRideResponse, ValidatePrescheduledRecurringSeriesRideReq> request = new ValidatePrescheduledRideRequest(
                whoAmI, prescheduledRideId, prescheduledRideDetails,
                rideDetails, endDate, recurringEndDate, clientDetails, notesRepository.getPickupNotes(),
                notesRepository.getDropoffNotes(),
                response -> {
                    sSentRequests.remove(ValidatePrescheduledRideRequest.class);
                    successHandler.onResponse(response);
                },
                error -> {
                    sSentRequests.remove(ValidatePrescheduledRideRequest.class);
                    errorHandler.onErrorResponse(error);
                }, passengerNames, cityId, intermodalFeatures);

        // The request is sent first and registered right after; from then on,
        // cancelAllProposalRelatedRequests and cancelRequestByType can reach it.
        request.send();
        ((HashMap) sSentRequests).put(ValidatePrescheduledRideRequest.class, request);
    }

    /**
     * Never returns null. Every field after the two timestamps and the prefill method is sent as
     * null.
     */
    @NotNull
    private PrescheduledRecurringSeriesRideDetails createPrescheduledRecurringSeriesRideDetails(String selectedTimeslotMethod, @Nullable RideSchedule rideSchedule) {

        // The schedule and its start or end time may be null; resolveOrNull then yields null
        // instead of throwing from the lambda. For example, a start of 1,700,000,000,000 ms gives
        // 1,700,000,000 s.
        Long openingTimeSlotsTs = via.statemachine.utils.ObjectUtils.resolveOrNull(() -> rideSchedule.getStartTime().getTime() / 1000);
        Long closingTimeSlotsTs = via.statemachine.utils.ObjectUtils.resolveOrNull(() -> rideSchedule.getEndTime().getTime() / 1000);
        // The timeslot method is reported only when an opening time exists, so a request without a
        // chosen slot carries no prefill source.
        String timeslotPrefilledFrom = openingTimeSlotsTs == null ? null : selectedTimeslotMethod;

        PrescheduledRecurringSeriesRideDetails prescheduledRideDetails = new PrescheduledRecurringSeriesRideDetails(
                openingTimeSlotsTs,
                closingTimeSlotsTs,
                timeslotPrefilledFrom,
                null,
                null,
                null,
                null,
                null);
        return prescheduledRideDetails;
    }

    /**
     * Prefers the proposal address and uses the default address as the fallback value.
     */
    private String getAddressFromEntity(@NonNull AddressEntity entity) {
        return via.statemachine.utils.ObjectUtils.resolveOrElse(() -> entity.getProposalAddress(), entity.getDefaultAddress());
    }

    /**
     * Delegates to the Kotlin helper getNonEmptyAddress.
     */
    private String getFullAddressFromEntity(@NonNull AddressEntity entity) {
        return ProposalsRepositoryKt.INSTANCE.getNonEmptyAddress(entity);
    }

    /**
     * Returned as stored, so it can be null when the entity has no proposal address.
     */
    private String getShortNameFromEntity(@NonNull AddressEntity entity) {
        return entity.getProposalAddress();
    }

    /**
     * Either selection may be null; the log event then carries null for the missing coordinates or
     * address. The failure is logged first, then the handler receives an APIError built from the
     * given message.
     */
    private void handleError(ErrorListener errorHandler, @Nullable UserLocationSelection userLocationSelection, @Nullable UserLocationSelection userLocationSelection2, String errorMessage) {
        ViaLatLng originLatLng = userLocationSelection != null ? userLocationSelection.getLatLng() : null;
        AddressEntity originAddressEntity = userLocationSelection != null ? userLocationSelection.getAddress() : null;
        ViaLatLng destinationLatLng = userLocationSelection2 != null ? userLocationSelection2.getLatLng() : null;
        AddressEntity destinationAddressEntity = userLocationSelection2 != null ? userLocationSelection2.getAddress() : null;
        UserEngagementTracking.trackEvent(new PreschedulingErrorLog(originLatLng, originAddressEntity, destinationLatLng, destinationAddressEntity));
        errorHandler.onErrorResponse(new APIError(errorMessage));
    }

    /**
     * Reads the schedule, timeslot method, available plus-one types and last travel reason from
     * RepositoriesContainer, and sends a booking request wrapped by OnBookingSuccess. This request
     * is not put in sSentRequests, so neither cancel method affects it.
     */
    public void bookPreScheduledRecurringSeriesRide(WhoAmI whoAmI,
                                                    ClientDetails clientDetails,
                                                    Long minVersion,
                                                    RideProposal rideProposal,
                                                    NonceDetails nonceDetails,
                                                    EnteredLocation originEnteredLocation,
                                                    EnteredLocation destinationEnteredLocation,
                                                    BookingFeatureToggles bookingFeatureToggles,
                                                    ResponseListener<PrescheduledRecurringRideResponse> responseHandler,
                                                    ErrorListener errorHandler,
                                                    OnBookingStarted onBookingStarted ) {

        RepositoriesContainer preschedulingRepo = RepositoriesContainer.getInstance();
        NotesRepository notesRepository = AppComponent.getInstance().getNotesRepository();
        RideSchedule rideSchedule = preschedulingRepo.getRideScheduleRepository().getRideSchedule();

        PrescheduledRecurringSeriesRideDetails prescheduledRideDetails = createPrescheduledRecurringSeriesRideDetails(preschedulingRepo.getPreschedulingTimeslotsRepository().getSelectedTimeslotMethod(),
                rideSchedule);

        String proposalUUID = null;
        Long prescheduledRideId = null;
        // A null proposal sends both the proposal UUID and the prescheduled ride id as null.
        if (rideProposal != null) {
            proposalUUID = rideProposal.getProposalUUID();
            prescheduledRideId = rideProposal.getPrescheduledRideId();
        }

        // The lambda dereferences rideSchedule, so a null schedule leads to the OT fallback.
        RecurringType recurringType = ObjectUtils.resolveOrElse(() -> rideSchedule.getRecurringSeriesType(), RecurringType.OT);
        // With no schedule, the current time is used, so endDate becomes now in seconds. A
        // schedule without a recurring end date gives a null endDate instead.
        Date rideEndTime = rideSchedule != null ? rideSchedule.getRecurringEndDate() : new Date();
        Long endDate = rideEndTime != null ? (rideEndTime.getTime() / 1000) : null;
        List<String> recurringDays = null;
        Long recurringEndDate = null;
        // Recurring days and the recurring end date are sent only for a non-OT series; OT rides
        // get null for both.
        if (recurringType != RecurringType.OT) {
            recurringDays = ObjectUtils.resolveOrNull(() -> rideSchedule.getRecurringDaysNames());
            recurringEndDate = endDate;
        }
        // Falls back to 1 when the manager holds no passenger count. The value is then written
        // back to the plus-one repository, so that repository holds the same count the request
        // sends.
        int passengeCount = via.statemachine.utils.ObjectUtils.resolveOrElse(() -> PlusOneTypesManager.getInstance().getPassengerCount().getValue(), 1);
        PlusOneTypesManager.getInstance().getPlusOneTypeRepository().setPassengerCount(passengeCount);

        // The origin and destination are the EnteredLocation objects passed in, not the map
        // selections used by validation.
        PrescheduledRecurringRideRequest prescheduledRecurringRideRequest = new PrescheduledRecurringRideRequest(
                whoAmI, minVersion, bookingFeatureToggles,
                proposalUUID,
                prescheduledRideId,
                prescheduledRideDetails,
                new PrescheduledRecurringSeriesDetails(
                        originEnteredLocation,
                        destinationEnteredLocation,
                        passengeCount,
                        recurringType,
                        preschedulingRepo.getConcessionPlusOneResponseManager().getAvailablePlusOneTypes(),
                        preschedulingRepo.getTravelReasonRepository().getLastTravelReason(),
                        recurringDays),
                endDate,
                recurringEndDate,
                clientDetails,
                notesRepository.getPickupNotes(), notesRepository.getDropoffNotes(),
                nonceDetails != null ? new AccountContext(nonceDetails) : null,
                new OnBookingSuccess(mFastHeartbeatUntilRideStatusChangeUseCase, responseHandler),
                errorHandler);

        prescheduledRecurringRideRequest.send();
        // Called right after sending, before any response arrives. The flag is true when the
        // schedule gave no opening timeslot, meaning no specific slot was chosen.
        onBookingStarted.onBookingStarted(prescheduledRideDetails.getOpeningTimeSlotsTs() == null);
    }

    /**
     * Cancels every tracked request and then empties the map. A cancelled request that still calls
     * back only removes a missing key, which leaves the map unchanged.
     */
    public void cancelAllProposalRelatedRequests() {
        if (sSentRequests != null) {
            for (RiderBaseRequest request : sSentRequests.values()) {
                request.cancel();
            }
            sSentRequests.clear();
        }
    }

    /**
     * Does nothing when no request of that class is tracked. Otherwise it cancels the request and
     * removes its entry.
     */
    public void cancelRequestByType(Class<? extends RiderBaseRequest> requestClass) {
        RiderBaseRequest request = sSentRequests.get(requestClass);
        if (request != null) {
            request.cancel();
            sSentRequests.remove(requestClass);
        }
    }

    /**
     * Sends at most one event, for the first button whose action is accepting terms. If no button
     * matches, no request is sent and neither handler is called. The getter chain from the state
     * down to the buttons is not null-checked.
     */
    public void executeAcceptTermsAndConditionsAppEvent(WhoAmI whoAmI,
                                                        ClientDetails clientDetails,
                                                        Long minVersion,
                                                        ProposalState<?> proposalState,
                                                        ResponseListener<SendAppEventResponse> responseHandler,
                                                        ErrorListener errorHandler) {
        for (AnnouncementButton button : proposalState.getPayload().getSelectedProposalContainer().getAnnouncement().getButtons()) {
            if (AnnouncementButtonAction.ACCEPT_TERMS_AND_CONDITIONS.equals(button.getAction())) {
                // A button without action data sends a null agreement id.
                String termsAndConditionId = ObjectUtils.resolveOrNull(() -> button.getActionData().getId());
                new SendAppEventRequest(whoAmI, minVersion, clientDetails, "TERMS_AND_CONDITION_APPROVAL",
                        new AcceptAgreementsRequest(termsAndConditionId),
                        responseHandler, errorHandler).send();
                break;
            }
        }
    }

    /**
     * Takes the core payload, ride schedule and timeslot method from the validation state's
     * payload and delegates to the overload that accepts them directly.
     */
    public void requestPrescheduleProposal(CoroutineScope ioScope, WhoAmI whoAmI,
                                           ClientDetails clientDetails,
                                           Long prescheduledRideId,
                                           List<PlusOneType> plusOneTypes,
                                           String travelReason,
                                           RequestingValidatePrescheduledRideState state,
                                           List<String> passengerNames,
                                           ResponseListener<ValidatePrescheduledRideResponse> successHandler,
                                           ErrorListener errorHandler) {
        requestPrescheduleProposal(ioScope, whoAmI, clientDetails, prescheduledRideId,
                state.getPayload().getCorePayload(),
                plusOneTypes,
                travelReason,
                state.getPayload().getRideSchedule(),
                state.getPayload().getSelectedTimeslotMethod(),
                passengerNames,
                successHandler,
                errorHandler);
    }

    /**
     * Sent immediately and not registered in sSentRequests, so it cannot be cancelled through this
     * class.
     */
    public void requestPricingBreakdown(WhoAmI whoAmI,
                                        ClientDetails clientDetails,
                                        Long minVersion,
                                        Long proposalId,
                                        ResponseListener<PriceBreakdownResponse> successHandler,
                                        ErrorListener errorHandler) {
        PriceBreakdownRequest request = new PriceBreakdownRequest(
                whoAmI, minVersion, clientDetails, proposalId, successHandler, errorHandler);

        request.send();
    }

    /**
     * Same as the widest overload, with no city id and no intermodal features.
     */
    public void requestPrescheduleProposal(CoroutineScope ioScope, WhoAmI whoAmI,
                                           ClientDetails clientDetails,
                                           Long prescheduledRideId,
                                           CorePayload corePayload,
                                           List<PlusOneType> plusOneTypes,
                                           String travelReason,
                                           RideSchedule rideSchedule,
                                           String selectedTimeslotMethod,
                                           List<String> passengerNames,
                                           ResponseListener<ValidatePrescheduledRideResponse> successHandler,
                                           ErrorListener errorHandler) {
        requestPrescheduleProposal(ioScope, whoAmI, clientDetails, prescheduledRideId, corePayload, plusOneTypes,
                travelReason, rideSchedule, selectedTimeslotMethod, passengerNames, null, null, successHandler, errorHandler);
    }

    /**
     * The same request for a city (cityId, null for the current one) with the intermodal features the app supports
     * (sent as its supported features, null for none).
     */
    public void requestPrescheduleProposal(CoroutineScope ioScope, WhoAmI whoAmI,
                                           ClientDetails clientDetails,
                                           Long prescheduledRideId,
                                           CorePayload corePayload,
                                           List<PlusOneType> plusOneTypes,
                                           String travelReason,
                                           RideSchedule rideSchedule,
                                           String selectedTimeslotMethod,
                                           List<String> passengerNames,
                                           Long cityId,
                                           List<String> intermodalFeatures,
                                           ResponseListener<ValidatePrescheduledRideResponse> successHandler,
                                           ErrorListener errorHandler) {
        // Check if the route is allowed using the route permission use case
        UserLocationSelection originLatLng = originDestinationUserSelectionRepository.getOriginSelection();
        // Reads the selections once; the same objects are later used for the request body and for
        // error logging.
        UserLocationSelection destinationLatLng = originDestinationUserSelectionRepository.getDestinationSelection();
        // A missing selection or address fails at once with the generic server error, without any
        // route check or network call.
        if (originLatLng == null || destinationLatLng == null ||
                originLatLng.getAddress() == null || destinationLatLng.getAddress() == null) {
            handleError(errorHandler, originLatLng, destinationLatLng, appContext.getString(via.rider.infra.R.string.error_server));
            return;
        }

        // The check runs asynchronously in the given scope, so this method returns before
        // validation starts. The consumer runs wherever the use case invokes it.
        checkRoutePermitted(ioScope,
                originLatLng.getLatLng(),
                destinationLatLng.getLatLng(),
                (isRoutePermitted) -> {
                    if (isRoutePermitted) {
                        callPrescheduleProposal(whoAmI, clientDetails, prescheduledRideId,
                                corePayload, plusOneTypes, travelReason,
                                rideSchedule, selectedTimeslotMethod,
                                successHandler, errorHandler, passengerNames, cityId, intermodalFeatures);
                    } else {
                        // A route that is not permitted is reported with the out-of-zone message
                        // and logged like other validation errors.
                        handleError(errorHandler, originLatLng, destinationLatLng, appContext.getString(R.string.ooz_error_message));
                    }
                });
    }

    /**
     * Launches in the caller's scope with its own context and default start, so the check begins
     * right away. The returned Job is ignored, which means the check can only be cancelled through
     * the scope.
     */
    private void checkRoutePermitted(CoroutineScope scope, ViaLatLng originLatLng, ViaLatLng destinationLatLng, Consumer<Boolean> onResponse) {
        BuildersKt.launch(
                scope,
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                (coroutineScope, cont) -> isRoutePermittedUseCase.invoke(originLatLng, destinationLatLng, onResponse, cont));
    }

    /**
     * A null position yields a null location. The second EnteredLocation argument is always null
     * here.
     */
    private EnteredLocation locationFrom(ViaLatLng originLatLng, String originShortName, String originFullName, boolean isManuallySelected) {
        return originLatLng != null ?
                new EnteredLocation(originLatLng, null, originShortName, originFullName, isManuallySelected) :
                null;
    }

    /**
     * Holds its own reference to the heartbeat use case because it is static and cannot reach the
     * enclosing instance.
     */
    private static class OnBookingSuccess implements ResponseListener<PrescheduledRecurringRideResponse> {
        HeartBeatInfoUseCase mFastHeartbeatUntilRideStatusChangeUseCase;
        ResponseListener<PrescheduledRecurringRideResponse> onSuccess;

        public OnBookingSuccess(HeartBeatInfoUseCase mFastHeartbeatUntilRideStatusChangeUseCase, ResponseListener<PrescheduledRecurringRideResponse> onSuccess) {
            this.mFastHeartbeatUntilRideStatusChangeUseCase = mFastHeartbeatUntilRideStatusChangeUseCase;
            this.onSuccess = onSuccess;
        }

        @Override
        public void onResponse(PrescheduledRecurringRideResponse response) {
            // The caller's handler runs first; if it throws, the fast heartbeat is not started and
            // the success event is not tracked.
            this.onSuccess.onResponse(response);
            // Starts fast heartbeat polling only after a successful booking; the error path passes
            // straight to the caller's ErrorListener and never reaches this.
            this.mFastHeartbeatUntilRideStatusChangeUseCase.start();
            UserEngagementTracking.trackEvent(new BookingSuccessEvent());
        }
    }
}
