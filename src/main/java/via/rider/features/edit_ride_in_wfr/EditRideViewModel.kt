/*
 * Runs the screen for editing passengers and luggage while a rider waits for a ride. It exposes
 * the delegate's current selection as flows and moves one EditRideState value through a state
 * machine driven by user actions. initialize loads the selection and opens ClosedState, the
 * estimate request moves SubmittingState to SuccessState, and confirming moves DismissedState to
 * IdleState after the next heartbeat, or to LoadingState when the ride can't be assigned. Every
 * analytics event shares the sessionId set by initialize. Each ride id comes from the heartbeat
 * first and falls back to the caller's futureRideId.
 */
package via.rider.features.edit_ride_in_wfr

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.ViaRiderApplication
import via.rider.analytics.AnalyticsEventFactory
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.enums.EventTypeProperty
import via.rider.analytics.logs.cancellation.CancelReasonRider
import via.rider.analytics.logs.trip.PassengerTypeNumberEventAction
import via.rider.eventbus.event.CancelRideEvent
import via.rider.features.edit_ride_in_wfr.model.EditRideEstimateData
import via.rider.features.edit_ride_in_wfr.usecase.EditRideConfirmPriceChangeUseCase
import via.rider.features.edit_ride_in_wfr.usecase.EditRideEstimateChangeUseCase
import via.rider.features.extra_passengers.analytics.PassengerCountChangedSource
import via.rider.features.heartbeat.HeartBeatManager
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.passengers_and_luggage.PassengerAndLuggageSelectionDelegate
import via.rider.features.passengers_and_luggage.model.LuggageOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengerOptionSelection
import via.rider.features.passengers_and_luggage.ui.CounterSelectionChange
import via.rider.features.passengers_and_luggage.ui.PassengerCountListener
import via.rider.frontend.entity.ride.RideStatus
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.toPriceString

/**
 * Implements PassengerCountListener so the counter UI can report changes here, and each change is
 * forwarded to the selection delegate with the WAIT_FOR_RIDE source.
 */
@HiltViewModel
class EditRideViewModel @Inject constructor(
    private val selectionDelegate: PassengerAndLuggageSelectionDelegate,
    private val heartbeatInfoRepository: HeartbeatInfoRepository,
    private val editRideEstimateChangeUseCase: EditRideEstimateChangeUseCase,
    private val editRideConfirmPriceChangeUseCase: EditRideConfirmPriceChangeUseCase,
    private val heartBeatManager: HeartBeatManager,
    private val analyticsTracker: AnalyticsTracker,
    private val analyticsLogFactory: AnalyticsEventFactory,
    ) : ViewModel(), PassengerCountListener {

    private val logger: ViaLogger = ViaLogger.getLogger(EditRideViewModel::class.java)

    /**
     * A missing or failed selection result maps to an empty list, so collectors never receive
     * null.
     */
    val passengersFlow: Flow<List<PassengerOptionSelection>> =
        selectionDelegate.getSelectionState().map { result -> result?.getOrNull()?.passengerOptionSelections.orEmpty() }
    val luggageFlow: Flow<List<LuggageOptionSelection>> =
        selectionDelegate.getSelectionState().map { result -> result?.getOrNull()?.luggageOptionSelections.orEmpty() }
    /**
     * Emits a new pair whenever either list changes; the luggage side is typed nullable, but
     * luggageFlow never yields null.
     */
    val selectedPassengersAndBaggageItems: Flow<Pair<List<PassengerOptionSelection>, List<LuggageOptionSelection>?>> =
        combine(passengersFlow, luggageFlow) { passengers, luggage -> Pair(passengers, luggage) }

    /**
     * Holds the latest successful estimate. initialize resets it to null, and the estimate request
     * sets it; the price-related tracking methods read it.
     */
    private val _estimate: MutableStateFlow<EditRideEstimateData?> = MutableStateFlow(null)
    val estimate: StateFlow<EditRideEstimateData?> = _estimate

    /**
     * Starts at SavedState, and initialize replaces it right away; every public handler reads this
     * value to decide whether an action is allowed.
     */
    private val _state: MutableStateFlow<EditRideState> = MutableStateFlow(EditRideState.SavedState)
    val uiState: StateFlow<EditRideState> = _state

    /**
     * True only while the selection state holds a successful, non-null result; a failure or an
     * absent state both give false.
     */
    val canConfirm: Flow<Boolean> = selectionDelegate.getSelectionState().map { result -> result?.getOrNull() != null }
    /**
     * Replaced with a fresh UUID on each successful start of initialize and passed into every
     * analytics event, so one opening of the screen can be grouped.
     */
    private var sessionId: String = ""

    private fun getRideStatus(): RideStatus? = heartbeatInfoRepository.heartbeatInfo.rideStatus

    private fun getSubservice(): String? = heartbeatInfoRepository.heartbeatInfo.rideDetails?.rideInfo?.subservice

    /**
     * This and the other track methods do nothing when the selection is absent or failed, so
     * tracking never throws on a missing selection.
     */
    private fun trackCancelRide() {
        selectionDelegate.getSelectionState().value?.getOrNull()?.let { selection ->
            analyticsTracker.track(analyticsLogFactory.createEditRideDetailsEvent(sessionId, selection))
        }
    }

    private fun trackPriceChangeRejected() {
        selectionDelegate.getSelectionState().value?.getOrNull()?.let { selection ->
            analyticsTracker.track(analyticsLogFactory.createEditRideRejectEvent(sessionId, selection))
        }
    }

    private fun trackKeepRide() {
        selectionDelegate.getSelectionState().value?.getOrNull()?.let { selection ->
            analyticsTracker.track(analyticsLogFactory.createEditRideConfirmEvent(sessionId, selection))
        }
    }

    private fun trackPriceChangeAccepted() {
        selectionDelegate.getSelectionState().value?.getOrNull()?.let { selection ->
            analyticsTracker.track(analyticsLogFactory.createTripEvent(sessionId, selection))
        }
    }

    /**
     * The price events also need an estimate, so before the first successful estimate nothing is
     * logged here.
     */
    private fun trackCancelChange() {
        selectionDelegate.getSelectionState().value?.getOrNull()?.let { selection ->
            _estimate.value?.let { estimate ->
                analyticsTracker.track(
                    analyticsLogFactory.createEditRidePriceEvent(
                        sessionId, selection, estimate.estimatedPrice.toPriceString(),
                        estimate.estimatedPriceStringWithCurrency,
                    )
                )
            }
        }
    }

    private fun trackConfirmChange() {
        selectionDelegate.getSelectionState().value?.getOrNull()?.let { selection ->
            _estimate.value?.let { estimate ->
                analyticsTracker.track(
                    analyticsLogFactory.createEditRidePriceUpdateEvent(
                        sessionId,
                        selection,
                        estimate.estimatedPrice.toPriceString(),
                        estimate.estimatedPriceStringWithCurrency
                    )
                )
            }
        }
    }

    private fun trackEstimateAccepted() {
        selectionDelegate.getSelectionState().value?.getOrNull()?.let { selection ->
            _estimate.value?.let { estimate ->
                analyticsTracker.track(
                    analyticsLogFactory.createEditRideOutcomeEvent(
                        sessionId, selection, estimate.estimatedPrice.toPriceString(),
                        estimate.estimatedPriceStringWithCurrency
                    )
                )
            }
        }
    }

    /**
     * The heartbeat's ride id wins over futureRideId, and the id sent may still be null if neither
     * is present.
     */
    private fun trackImpression(futureRideId: Long?) {
        selectionDelegate.getSelectionState().value?.getOrNull()?.let { selection ->
            val rideId = heartbeatInfoRepository.heartbeatInfo.rideId ?: futureRideId
            analyticsTracker.track(
                analyticsLogFactory.createTripActionEvent(
                    sessionId,
                    rideId,
                    AccessFromScreenEnum.WFR,
                    EventTypeProperty.impression,
                    action = null,
                    selection,
                )
            )
        }
    }

    private fun trackPassengerCountAction(action: PassengerTypeNumberEventAction, futureRideId: Long?) {
        val rideId = heartbeatInfoRepository.heartbeatInfo.rideId ?: futureRideId
        selectionDelegate.getSelectionState().value?.getOrNull()?.let { selection ->
            analyticsTracker.track(
                analyticsLogFactory.createTripActionEvent(
                    sessionId,
                    rideId,
                    AccessFromScreenEnum.WFR,
                    EventTypeProperty.click,
                    action = action,
                    selection,
                )
            )
        }
    }

    /**
     * Suspends until a heartbeat after the current one arrives; drop(1) discards the first value
     * collected, which is the current heartbeat.
     */
    private suspend fun waitForTheNextHeartbeat() {
        logger.debug("waitForTheNextHeartbeat()")
        // drop the current heartbeat
        heartbeatInfoRepository.heartbeatInfoFlow.drop(1).first()
        logger.debug("next heartbeat received")
    }

    fun initialize(futureRideId: Long?) {
        viewModelScope.launch {
            // Only accepted rides or future rides (futureRideId non-null) are supported; any other
            // case goes to Error without starting a session.
            if (getRideStatus() != RideStatus.ACCEPTED && futureRideId == null) {
                logger.error("Support for ride status ${getRideStatus()} hasn't been implemented yet")
                _state.value = EditRideState.Error()
                return@launch
            }
            // Reset before loading so a reopened screen starts with no stale estimate and a new
            // session.
            sessionId = UUID.randomUUID().toString()
            _state.value = EditRideState.SavedState
            _estimate.value = null
            // loadInitialState suspends; the impression is tracked only after a successful load,
            // because tracking needs the loaded selection.
            val loaded = selectionDelegate.loadInitialState(getSubservice())
            if (loaded) {
                _state.value = EditRideState.ClosedState
                trackImpression(futureRideId)
            } else {
                _state.value = EditRideState.Error()
            }
        }
    }

    fun onBackClick(futureRideId: Long?) {
        // Back maps each state to the next one. For example, ClosedState logs a back action and
        // becomes IdleState, SuccessState returns to ClosedState, and Error and CancelledState
        // stay unchanged. Moving out of SubmittingState or DismissedState also makes any pending
        // backend response be ignored.
        _state.value = when (_state.value) {
            EditRideState.ClosedState, EditRideState.SubmittingState -> {
                trackPassengerCountAction(PassengerTypeNumberEventAction.back, futureRideId)
                EditRideState.IdleState
            }
            EditRideState.SuccessState, EditRideState.DismissedState  -> EditRideState.ClosedState
            EditRideState.SavedState, EditRideState.LoadingState -> EditRideState.IdleState
            EditRideState.IdleState -> EditRideState.IdleState
            is EditRideState.Error -> _state.value
            EditRideState.CancelledState -> EditRideState.CancelledState
        }
    }

    /**
     * Allowed only from the selector, submitting, estimate or confirm states; a call from any
     * other state is logged and ignored with no tracking.
     */
    fun onCancelChangeClick() {
        listOf(
            EditRideState.ClosedState,
            EditRideState.SubmittingState,
            EditRideState.SuccessState,
            EditRideState.DismissedState
        ).also { validStates ->
            if (_state.value !in validStates) {
                logger.error("onCancelChangeClick called in unexpected state: ${_state.value}")
                return
            }
        }
        trackCancelChange()
        _state.value = EditRideState.IdleState
    }

    /**
     * Valid only in LoadingState, which is entered when confirm returns CantAssign; the
     * cancellation itself is posted on the application event bus for other code to handle.
     */
    fun onCancelRideClick() {
        if (_state.value != EditRideState.LoadingState) {
            logger.error("onCancelRideClick called in unexpected state: ${_state.value}")
            return
        }
        ViaRiderApplication.getInstance().eventBus.post(
            CancelRideEvent(
                reason = CancelReasonRider.EDIT_RIDE_IN_WFR
            )
        )
        trackCancelRide()
        _state.value = EditRideState.IdleState
    }

    override fun onLuggageSelectionChanged(selection: LuggageOptionSelection, change: CounterSelectionChange) {
        selectionDelegate.onLuggageSelectionChanged(selection, change, PassengerCountChangedSource.WAIT_FOR_RIDE)
    }

    /**
     * Also valid only in LoadingState; keeping the ride just logs the choice and closes the flow.
     */
    fun onKeepRideClick() {
        if (_state.value != EditRideState.LoadingState) {
            logger.error("onKeepRideClick called in unexpected state: ${_state.value}")
            return
        }
        trackKeepRide()
        _state.value = EditRideState.IdleState
    }

    fun onConfirmChangeClick(futureRideId: Long?) {
        // A ride id of 0 is treated the same as no id at all.
        val rideId = heartbeatInfoRepository.heartbeatInfo.rideId ?: futureRideId
        if (rideId == null || rideId == 0L){
            logger.error("no ride ID during wrf")
            _state.value = EditRideState.Error()
            return
        }
        val selection = selectionDelegate.getSelectionState().value?.getOrNull()
        if (selection == null){
            logger.error("no passengers and baggage selection to estimate")
            _state.value = EditRideState.Error()
            return
        }

        // Tracked before launching, so the event uses the estimate and selection as they were when
        // the user tapped.
        trackConfirmChange()
        viewModelScope.launch {
            // Set before the request so that a back press during the call, which moves
            // DismissedState to ClosedState, can be detected by the check below.
            _state.value = EditRideState.DismissedState
            val response = editRideConfirmPriceChangeUseCase.editRideConfirm(
                rideId,
                selection.passengerOptionSelections,
                selection.luggageOptionSelections,
                getSubservice()
            )
            // If the state changed while waiting, the response is dropped and only a warning is
            // logged.
            if (_state.value == EditRideState.DismissedState) {
                when (response) {
                    EditRideConfirmPriceChangeUseCase.ConfirmResult.Success -> {
                        trackPriceChangeAccepted()
                        // Launched separately so the screen stays in DismissedState until the next
                        // heartbeat arrives, presumably carrying the updated ride, before going
                        // idle.
                        viewModelScope.launch {
                            waitForTheNextHeartbeat()
                            _state.value = EditRideState.IdleState
                        }
                    }
                    EditRideConfirmPriceChangeUseCase.ConfirmResult.CantAssign -> {
                        // LoadingState lets the user choose between onKeepRideClick and
                        // onCancelRideClick.
                        _state.value = EditRideState.LoadingState
                        trackPriceChangeRejected()
                    }
                    EditRideConfirmPriceChangeUseCase.ConfirmResult.Failure -> {
                        _state.value = EditRideState.Error()
                    }
                }
            } else {
                logger.warning("Looks like the flow completed before we received backend response")
            }
        }
    }

    /**
     * Requests a price estimate for the current selection; it uses the same ride id and selection
     * checks as the confirm step.
     */
    fun onPassengersAndLuggageSelectedClick(futureRideId: Long?) {
        val rideId = heartbeatInfoRepository.heartbeatInfo.rideId ?: futureRideId
        if (rideId == null || rideId == 0L){
            logger.error("no ride ID during wfr")
            _state.value = EditRideState.Error()
            return
        }
        val selection = selectionDelegate.getSelectionState().value?.getOrNull()
        if (selection == null){
            logger.error("no passengers and baggage selection to estimate")
            _state.value = EditRideState.Error()
            return
        }
        // Logs the "next" action before the request starts.
        trackPassengerCountAction(PassengerTypeNumberEventAction.next, futureRideId)
        viewModelScope.launch {
            // Set inside the coroutine before the suspend call, so a back press during the request
            // moves to IdleState and the check below drops the result.
            _state.value = EditRideState.SubmittingState
            val response = editRideEstimateChangeUseCase.editRideEstimate(
                rideId,
                selection.passengerOptionSelections,
                selection.luggageOptionSelections,
                getSubservice()
            )
            if (_state.value == EditRideState.SubmittingState) {
                when (response) {
                    is EditRideEstimateChangeUseCase.EstimateResult.Success -> {
                        // Stored before tracking because trackEstimateAccepted reads _estimate and
                        // would skip the event if it were still null.
                        _estimate.value = response.estimateData
                        _state.value = EditRideState.SuccessState
                        trackEstimateAccepted()
                    }
                    is EditRideEstimateChangeUseCase.EstimateResult.Failure -> {
                        logger.error("Edit ride estimate failed: ${response.message}")
                        // The use case's message is carried into the Error state so the UI can
                        // show it.
                        _state.value = EditRideState.Error(response.message)
                    }
                }
            } else {
                logger.warning("Looks like the flow completed before we received backend response")
            }
        }
    }

    override fun onPassengersNextClicked() {
        // Marks the selection as seen from the WaitForRide screen; it does not change the edit
        // state.
        selectionDelegate.onSelectionSeen(AccessFromScreenEnum.WaitForRide)
    }

    override fun onPassengerSelectionChanged(selection: PassengerOptionSelection, change: CounterSelectionChange) {
        // Each counter change goes to the delegate, which updates the shared selection flows that
        // passengersFlow and canConfirm are built from.
        selectionDelegate.onPassengerSelectionChanged(selection, change, PassengerCountChangedSource.WAIT_FOR_RIDE)
    }
}
