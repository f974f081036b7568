/*
 * Backs a flow where a rider who will be late can move a booked ride to a later departure slot.
 * getTimeSlots turns departure timeslots that open within the next four hours into wheel options
 * and keeps a parallel list of schedules. selectTimeSlot picks one of those schedules.
 * orderNewRide gathers the booked ride's details, cancels it, stores the chosen schedule and
 * rebooks through the trip state machine once a heartbeat arrives. Separate state flows expose the
 * timeslots, the cancellation fee, the screen state and an order-in-progress flag to the UI.
 */
package via.rider.features.im_late.viewmodel

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.viewModelScope
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import org.joda.time.Duration
import org.joda.time.Instant
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.cancellation.CancellationLogEvent
import via.rider.analytics.logs.cancellation.CancellationLogReason
import via.rider.components.timepicker.timeslots.RideSchedule
import via.rider.features.common.viewmodel.ViewState
import via.rider.features.dialog.DialogManager
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.im_late.ImLateFeature
import via.rider.features.im_late.models.BookedProposalDetails
import via.rider.features.im_late.models.ImLateDataModel
import via.rider.features.im_late.repo.ImLateRepository
import via.rider.features.im_late.use_case.IsImLateEnabledUseCase
import via.rider.features.passengers_and_luggage.network.PassengersAndLuggageApi
import via.rider.features.passengers_and_luggage.network.PassengersAndLuggageOptionsRequest
import via.rider.features.city.CityManager
import via.rider.features.common.use_case.OnRideCancelledUseCase
import via.rider.features.timeslots.repo.TimeslotsRepository
import via.rider.frontend.entity.location.EnteredLocation
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.entity.ride.recurring.RecurringType
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.frontend.response.GetCancellationDetailsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.managers.PlusOneTypesManager
import via.rider.repository.NotesRepository
import via.rider.repository.PlusOneTypeRepository
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.repository.RideScheduleRepository
import via.rider.repository.TravelReasonRepository
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.util.DateUtil
import com.pelvevan.design_system.molecule.plex_text_wheel_picker.models.TextWheelOption

/**
 * Dependencies are injected by Hilt. Work started here runs in viewModelScope, so it is cancelled
 * when the ViewModel is cleared.
 */
@HiltViewModel
class ImLateViewModel @Inject constructor(
    private val imLateRepository: ImLateRepository,
    private val prescheduledTimeslotsRepository: TimeslotsRepository,
    private val cityManager: CityManager,
    private val heartbeatInfoRepository: HeartbeatInfoRepository,
    private val legacyTimeslotsRepository: PreschedulingTimeslotsRepository,
    private val scheduleRepository: RideScheduleRepository,
    private val concessionPlusOneResponseManager: PlusOneTypesManager,
    private val travelReasonRepository: TravelReasonRepository,
    private val plusOneTypeRepository: PlusOneTypeRepository,
    private val onRideCancelledUseCase: OnRideCancelledUseCase,
    private val notesRepository: NotesRepository,
    private val passengersAndLuggageApi: PassengersAndLuggageApi,
    private val isImLateEnabledUseCase: IsImLateEnabledUseCase,
    private val dialogManager: DialogManager,
) : ViewModel(), ImLateFeature {

    /**
     * Delegates to the injected use case on each call; nothing is cached here.
     */
    override fun isImLateEnabled(): Boolean = isImLateEnabledUseCase()

    private val logger = ViaLogger.getLogger(this::class.java)
    /**
     * Cleared by getTimeSlots, set by selectTimeSlot and read by orderNewRide. If no slot was
     * selected, no schedule is saved before rebooking.
     */
    private var selectedSchedule: RideSchedule? = null
    /**
     * Starts in Loading, so collectors see Loading until getCancelRideFee produces a result.
     */
    private val _cancellationDetails = MutableStateFlow<ViewState<GetCancellationDetailsResponse>>(ViewState.Loading())

    /**
     * Prefers the plus-one types that the repository returns for the current city. Only when that
     * returns null does it call the passengers-and-luggage API with a null request. Passenger
     * types come first in the result, then item types, and a null list adds nothing.
     */
    private suspend fun getAvailablePlusOneTypes(): List<PlusOneType> {
        val (concessionTypes, concessionItemTypes) = plusOneTypeRepository.getPlusOneTypes(cityManager.cityId)
            ?.let { response ->
                Pair(
                    response.plusOneTypePassengers,
                    response.plusOneTypeItems,
                )
            }
            ?: passengersAndLuggageApi.getPassengersAndLuggageOptions(PassengersAndLuggageOptionsRequest(null))
                .let { response ->
                    Pair(response.passengerPlusOneTypes, response.itemPlusOneTypes)
                }


        return buildList {
            addAll(concessionTypes.orEmpty())
            addAll(concessionItemTypes.orEmpty())
        }
    }

    /**
     * Fetches the ride and the plus-one catalogue concurrently on the IO dispatcher and awaits
     * both. Returns null when the ride has no booking stored under its own id as a string key.
     */
    private suspend fun getRideDetails(rideId: Long): BookedProposalDetails? {
        val bookingDeferred = viewModelScope.async(Dispatchers.IO) {
            imLateRepository.getRide(rideId).bookings.get(rideId.toString())
        }
        val plusOneTypesDeferred = viewModelScope.async(Dispatchers.IO) {
            getAvailablePlusOneTypes()
        }
        val allPlusOneTypes = plusOneTypesDeferred.await()
        val booking = bookingDeferred.await() ?: return null
        // Swaps each booked plus-one entry for the catalogue entry with the same id. Entries with
        // a null id or no match are dropped, and a null booked list yields null rather than an
        // empty list.
        val concessionTypes: ArrayList<PlusOneType>? = booking.plusOneTypes?.mapNotNull { rp ->
            allPlusOneTypes.firstOrNull { c ->
                rp.id?.let { it == c.id } ?: false
            }?.apply {
                // Mutates the catalogue object itself. For example, a booked count of null with
                // minPassengersCount 1 sets currentPassengersCount to 1.
                this.currentPassengersCount = rp.currentPassengersCount ?: minPassengersCount.toInt()
            }
        }?.let { ArrayList(it) }

        // Only the first travel reason is carried over. Pickup and dropoff notes are picked from
        // rideNotes by their type tags, and each is null when no note has that tag.
        return BookedProposalDetails(
            travelReasons = booking.travelReasons?.firstOrNull(),
            pickupNotes = booking.rideNotes?.find { r -> r.type == "pu_notes" }?.content,
            dropoffNotes = booking.rideNotes?.find { r -> r.type == "do_notes" }?.content,
            passengerCount = booking.passengersCount,
            plusOneTypes = concessionTypes
        )
    }


    /**
     * Publishes Loading before anything else. If either argument is null the coroutine returns
     * early and the state stays Loading. Any exception from the repository becomes ErrorState.
     */
    fun getCancelRideFee(rideSupplier: RideSupplier?, rideId: Long?) {
        viewModelScope.launch(Dispatchers.IO) {
            _cancellationDetails.value = ViewState.Loading()
            try {
                if (rideSupplier == null || rideId == null) {
                    return@launch
                }
                val details = imLateRepository.getCancelFee(rideSupplier, rideId)
                _cancellationDetails.value = ViewState.Success(details)
            } catch (e: Exception) {
                _cancellationDetails.value = ViewState.ErrorState(e)
            }
        }
    }

    fun getCancellationDetails(): StateFlow<ViewState<GetCancellationDetailsResponse>> = _cancellationDetails

    companion object {
        /**
         * Upper bound on how far ahead a slot may open to be offered, measured from the moment the
         * response is processed.
         */
        val timeslotWindow: Duration = Duration.standardHours(4)
    }

    /**
     * Rebuilt on each successful getTimeSlots call; selectTimeSlot indexes into it.
     */
    private var _timeslotSchedules = mutableListOf<RideSchedule>()
    private val _timeslotsResponse = MutableStateFlow<ViewState<List<TextWheelOption>>>(ViewState.Loading())

    private val _orderLoading = MutableStateFlow(false)

    /**
     * Only the show and reset methods below change this; nothing else in this class writes to it.
     */
    private val _uiState = MutableStateFlow<ImLateState>(ImLateState.ImLateStateUnknown)

    val uiState: StateFlow<ImLateState> = _uiState

    fun getSelectedSchedule(): RideSchedule? {
        return selectedSchedule
    }

    /**
     * Clears the old schedules and selection synchronously, before the request starts, so a stale
     * slot cannot be chosen while new data loads.
     */
    fun getTimeSlots(origin: EnteredLocation, destination: EnteredLocation) {
        _timeslotsResponse.value = ViewState.Loading()
        _timeslotSchedules.clear()
        selectedSchedule = null

        viewModelScope.launch {
            try {
                val response = prescheduledTimeslotsRepository.getTimeslots(
                    cityId = cityManager.cityId,
                    pickUp = origin.latLng,
                    dropOff = destination.latLng,
                    tag = "departure"
                )

                val timeslots = mutableListOf<TextWheelOption>()
                val schedules = mutableListOf<RideSchedule>()
                // Worked in epoch seconds. If now is 1,000,000 s, the threshold is 1,014,400 s,
                // and only openings strictly before it are kept.
                val threshold = (Instant.now() + timeslotWindow).millis / 1_000

                // The option id is the slot's position in the full response list, taken before
                // filtering.
                response.timeslotOpeningTs.orEmpty().forEachIndexed { idx, ts ->
                    if (ts < threshold) {
                        val slotDate = Date(ts * 1_000)
                        // A missing duration counts as 0, so the end time equals the start time.
                        val endDate = Date((ts + (response.timeslotDurationSec ?: 0L)) * 1_000)

                        val schedule = DateUtil.getTimeFormat().format(slotDate)
                        val rideSchedule = RideSchedule(slotDate, endDate)
                        // Each generated schedule is marked with the OT recurring type.
                        rideSchedule.recurringSeriesType = RecurringType.OT

                        schedules.add(rideSchedule)
                        timeslots.add(TextWheelOption(idx.toString(), schedule))

                    }
                }

                // If the request throws, this line is never reached and the list stays empty from
                // the earlier clear.
                _timeslotSchedules = schedules
                // A response with no slot inside the window is reported as an error, not as an
                // empty success.
                if (timeslots.isEmpty()) {
                    _timeslotsResponse.value = ViewState.ErrorState(IllegalStateException("No suitable timeslots found in response"))
                } else {
                    _timeslotsResponse.value = ViewState.Success(timeslots)
                }

            } catch (error: Exception) {
                _timeslotsResponse.value = ViewState.ErrorState(error)
            }
        }
    }

    fun getTimeslotsState(): StateFlow<ViewState<List<TextWheelOption>>> = _timeslotsResponse

    /**
     * Parses the id as an integer, so an id that is not numeric throws NumberFormatException. An
     * index outside the stored list leaves the current selection unchanged.
     */
    fun selectTimeSlot(timeSlot: TextWheelOption) {
        val index = timeSlot.id.toInt()
        if (index in 0 until _timeslotSchedules.size) {
            selectedSchedule = _timeslotSchedules[index]
        }
    }

    fun showPrimaryState() {
        _uiState.value = ImLateState.Primary
    }

    fun resetState() {
        _uiState.value = ImLateState.ImLateStateUnknown
    }

    fun showSecondaryState() {
        _uiState.value = ImLateState.Secondary
    }

    fun showConfirmationState() {
        _uiState.value = ImLateState.Confirmation
    }

    /**
     * The cancellation analytics event is sent synchronously, before any network work, using the
     * current heartbeat's ride status.
     */
    fun orderNewRide(model: ImLateDataModel) {
        UserEngagementTracking.trackEvent(
            CancellationLogEvent(
                rideId = model.rideId.toString(),
                tripState = heartbeatInfoRepository.getHeartbeatInfo().rideStatus,
                reason = CancellationLogReason.USER_WILL_BE_LATE
            )
        )
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _orderLoading.value = true
                // If the booking cannot be found, the flag is cleared and the method stops before
                // cancelling, so the original ride stays booked.
                val rideDetails = getRideDetails(model.rideId) ?: run {
                    _orderLoading.value = false
                    return@launch
                }
                // Runs only after the details are in memory, because the rebook depends on data
                // read from the booking being cancelled.
                imLateRepository.cancelRide(model.rideId)

                val tripStateMachine = TripStateMachine.getInstance()
                val triggerPayload = RequestingValidatePrescheduledRideStatePayload()
                val corePayload = CorePayload()
                triggerPayload.corePayload = corePayload
                // Stored for the state machine to use when it builds the new order.
                selectedSchedule?.let {
                    scheduleRepository.save(it)
                }
                // Uses the same "departure" tag that getTimeSlots requested.
                legacyTimeslotsRepository.setSelectedTimeslotMethod("departure")
                rideDetails.travelReasons?.let(travelReasonRepository::save)

                // Rebook once the next heartbeat arrives
                val hbInfo = heartbeatInfoRepository.getHeartbeatInfoFlow()
                // Suspends until the first non-null heartbeat. take(1) makes collect finish after
                // that single value, so the rebook is attempted only once.
                hbInfo
                    .filter { it != null }
                    .take(1)
                    .collect {
                        try {
                            tripStateMachine.orderNewRide(
                                triggerPayload,
                                false,
                                it,
                                emptyList(),
                                emptyList(),
                                rideDetails.plusOneTypes?.toMutableList(),
                                rideDetails.travelReasons,
                                rideDetails.pickupNotes,
                                rideDetails.dropoffNotes,
                                rideDetails.passengerCount,
                                null,
                                false
                            )
                            // The notes section is shown only when at least one note was carried
                            // over from the old booking.
                            if(rideDetails.pickupNotes != null || rideDetails.dropoffNotes != null)
                                notesRepository.setSectionVisibility(true)

                            // On success, the loading flag is cleared only inside this callback,
                            // after the cancellation use case finishes.
                            onRideCancelledUseCase(model.rideId) {
                                logger.warning("ImLateFeature: On ride cancelled use case done")
                                _orderLoading.value = false
                            }
                        } catch (e: Exception) {
                            // A failed rebook clears the flag and shows an error dialog. The
                            // original ride was already cancelled earlier, so it is not restored.
                            e.printStackTrace()
                            _orderLoading.value = false
                            // The original ride is already cancelled: the rider is told the rebook failed.
                            dialogManager.showErrorDialog()
                        }
                    }
            } catch (error: APIError) {
                // Only APIError is caught at this level. Other exception types are not handled
                // here and the flag is not reset for them.
                _orderLoading.value = false
            }
        }
    }

    fun getOrderLoading(): StateFlow<Boolean> = _orderLoading

}
