/*
 * Keeps the map screen's booking state moving. Construction starts long-running coroutines in
 * viewModelScope that resolve zones and addresses, update timeslot methods, reset the proposal
 * flow, and watch selections and heartbeat data. Map origin updates pass through onOriginChanged
 * into the shared origin/destination selection repository, whose flows feed the analytics and
 * ready-for-booking pipelines. A Ready state dispatches DestinationIsReadyForProposalEvent to the
 * trip state machine and starts reporting selection pairs as ride requests. ignoreNextOriginUpdate
 * and onOriginChanged share a one-shot flag, so their call order matters.
 */
package via.rider.viewmodel.mapactivity

import javax.inject.Inject

import dagger.hilt.android.lifecycle.HiltViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import hinwech.neumunster.R
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import via.rider.ViaRiderApplication
import via.rider.account.data_manager.AccountManager
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.trip.RequestRideAnalyticsEvent
import via.rider.features.city.usecase.CityCenterMatcher
import via.rider.features.dialog.models.ErrorDialogModel
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.no_show.model.NoShowMessageDataModel
import via.rider.features.proposal.usecases.ResetProposalFlowWhenRideStatusChangesUseCase
import via.rider.features.timeslots.usecase.UpdateTimeslotMethodsOnOriginSelectUseCase
import via.rider.features.upcomingrides.view_model.UpcomingRideItemsViewModelDelegate
import via.rider.frontend.entity.location.toViaLatLng
import via.rider.model.LocationSource
import via.rider.model.SelectionOption
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection
import via.rider.viewmodel.mapactivity.entities.selectionChanges
import via.statemachine.Event

@HiltViewModel
class MapActivityViewModel @Inject constructor(
    private val originDestinationUserSelectionRepository: OriginDestinationSelectionRepository,
    private val updateTimeslotMethodsOnOriginSelectUseCase: UpdateTimeslotMethodsOnOriginSelectUseCase,
    private val resolveOriginDestinationAddressesUseCase: ResolveOriginDestinationAddressesUseCase,
    private val resolveOriginDestinationLocationUseCase: ResolveOriginDestinationLocationUseCase,
    private val resetProposalFlowWhenRideStatusChangesUseCase: ResetProposalFlowWhenRideStatusChangesUseCase,
    private val upcomingRideItemsViewModelDelegate: UpcomingRideItemsViewModelDelegate,
    private val getReadyForBookingStateUseCase: GetReadyForBookingStateUseCase,
    private val heartbeatInfoRepository: HeartbeatInfoRepository,
    private val stateMachine: TripStateMachine,
    private val accountManager: AccountManager,
    private val isCityCenterUseCase: CityCenterMatcher,
) : ViewModel() {

    /**
     * One-shot flag: set by ignoreNextOriginUpdate and consumed by the very next onOriginChanged
     * call, whatever that call carries.
     */
    private var shouldIgnoreNextOriginUpdate = false

    /**
     * Latest origin accepted by onOriginChanged; it is written only after the repository has taken
     * the same point.
     */
    private var _originLatLng = MutableStateFlow<LatLng?>(null)

    /**
     * No replay and no buffer: emit suspends until current subscribers take the value, and a value
     * emitted with no subscriber is dropped.
     */
    private val _dialogEvents = MutableSharedFlow<ErrorDialogModel>()

    val dialogEventsFlow: SharedFlow<ErrorDialogModel> = _dialogEvents.asSharedFlow()

    /**
     * Buffered: a ride's no-show message that arrives while the screen is stopped waits for it,
     * and each message is handed out once.
     */
    private val _noShowDialogs = Channel<NoShowMessageDataModel>(Channel.BUFFERED)

    /** The no-show message of each ride, once per ride, for the map screen's dialog. */
    internal val noShowDialogFlow: Flow<NoShowMessageDataModel?> = _noShowDialogs.receiveAsFlow()

    /**
     * Each helper launches its own coroutine in viewModelScope, so all run side by side until the
     * ViewModel is cleared; this order fixes only the launch order, not which finishes first.
     */
    init {
        updateTimeslotMethodsOnOriginSelect()

        resolveOriginDestinationZone()

        resolveOriginDestinationAddresses()

        initiateBookingFlowWhenNeeded()

        trackOriginSelectionForAnalytics()

        trackDestinationSelectionForAnalytics()

        resetProposalFlowWhenRideStatusChanges()

        listenForNoShowMessage()
    }

    /**
     * Drops the booking in progress, as when a deeplink names its own pickup or dropoff: the
     * origin and destination selections are cleared and the trip returns to its default state.
     */
    fun clearFlow() {
        originDestinationUserSelectionRepository.clearSelections()
        stateMachine.resetDefault()
    }

    /**
     * Only one pending skip is kept: calling this twice before an update still skips a single
     * update.
     */
    fun ignoreNextOriginUpdate() {
        shouldIgnoreNextOriginUpdate = true
    }

    fun refreshUpcomingRides() {
        upcomingRideItemsViewModelDelegate.refreshUpcomingRides()
    }

    /** The map screen came to the front: its upcoming rides may have changed meanwhile. */
    fun onStart() {
        refreshUpcomingRides()
    }

    fun onOriginChanged(origin: LatLng?) {
        // A pending skip is consumed even when origin is null, so a null update can use it up.
        if (shouldIgnoreNextOriginUpdate) {
            shouldIgnoreNextOriginUpdate = false
            return
        }
        origin?.let { newOrigin ->
            newOrigin.toViaLatLng()?.let {
                // Example: a point that isCityCenterUseCase reports as in the city is stored with
                // source Default and type MapPin; any other point is stored as CurrentLocation. A
                // point that toViaLatLng turns into null changes nothing.
                originDestinationUserSelectionRepository.setOriginLocation(
                    origin = it,
                    source = SelectionOption.Default,
                    locationType = if (isCityCenterUseCase.isInCity(it)) LocationSource.MapPin else LocationSource.CurrentLocation,
                )
                _originLatLng.value = newOrigin
            }
        }
    }

    /**
     * Listens to the ready-for-booking state, dispatches the proposal event
     * and reports the current selections to analytics
     */
    private fun initiateBookingFlowWhenNeeded() = viewModelScope.launch {
        // The filter keeps only Ready states. Each Ready dispatches the event once, and
        // flatMapLatest cancels the previous analytics flow before starting a new one, so at most
        // one ride-request reporter runs at a time. The empty collect only drives the chain.
        getReadyForBookingStateUseCase.observe()
            .filter { it is ReadyForBookingState.Ready }
            .onEach {
                stateMachine.dispatch(Event.Builder(DestinationIsReadyForProposalEvent::class.java))
            }.flatMapLatest {
                notifyAnalyticsReadyForProposal()
            }.collect { }
    }

    /**
     * Listens to no show messages from heartbeat and shows them in a dialog
     */
    private fun listenForNoShowMessage() = viewModelScope.launch {
        // mapNotNull drops heartbeats without a ride id or a non-blank message.
        // distinctUntilChangedBy compares only with the previous rideId, so messages for rides 5,
        // 5, 7, 5 come out as 5, 7, 5.
        heartbeatInfoRepository
            .getHeartbeatInfoFlow()
            .mapNotNull { heartbeatInfo ->
                heartbeatInfo.toNoShowMessage()
            }
            .distinctUntilChangedBy { it.rideId }
            .collect { message ->
                _noShowDialogs.send(message)
                // send suspends only while the channel buffer is full. After it, the same text
                // also goes out as a dialog event, which waits for dialogEventsFlow subscribers.
                showNoShowMessageDialog(message.message)
            }
    }

    /**
     * Listens to update of the user location selections and sends them
     * to analytics
     */
    private fun notifyAnalyticsReadyForProposal(): Flow<Pair<UserLocationSelection?, UserLocationSelection?>> {
        // combine emits on a change to either side once both sides have emitted. Pairs with a null
        // side are filtered out, and drop(1) skips the first complete pair this collection sees.
        // The ride credit balance is read from the account flow's current value at each emission.
        return originDestinationUserSelectionRepository
            .getOriginSelectionFlow()
            .combine(originDestinationUserSelectionRepository.getDestinationSelectionFlow(), ::Pair)
            .filter { (origin, destination) -> origin != null && destination != null }
            .drop(1) // Ignore the very first event
            .onEach { (origin, destination) ->
                UserEngagementTracking.trackEvent(
                    RequestRideAnalyticsEvent(
                        viaOriginLatLng = origin?.latLng,
                        pickupSelectionOption = origin?.source ?: SelectionOption.DefaultMapZoomLevel,
                        pickupSelectionType = origin?.locationType ?: LocationSource.NotAvailable,
                        viaDestinationLatLng = destination?.latLng,
                        dropOffSelectionOption = destination?.source
                            ?: SelectionOption.DefaultMapZoomLevel,
                        dropOffSelectionType = destination?.locationType
                            ?: LocationSource.NotAvailable,
                        balanceRideCredit = accountManager.accountFlow.value.value?.riderAccount?.accountBalance?.balanceRideCredit,
                    )
                )
            }
    }

    /**
     * Resets proposal flow when ride status changes
     */
    private fun resetProposalFlowWhenRideStatusChanges() = viewModelScope.launch {
        // execute runs in its own coroutine, so while it suspends the other init steps keep going.
        resetProposalFlowWhenRideStatusChangesUseCase.execute()
    }

    /**
     *  Resolves the origin and destination addresses
     */
    private fun resolveOriginDestinationAddresses() = viewModelScope.launch {
        resolveOriginDestinationAddressesUseCase.invoke()
    }

    /**
     * resolve also runs in its own launched coroutine, independent of the address resolution
     * started next to it.
     */
    private fun resolveOriginDestinationZone() = viewModelScope.launch {
        resolveOriginDestinationLocationUseCase.resolve()
    }

    /**
     * Listens to user destination selections and sends them to analytics
     */
    private fun trackDestinationSelectionForAnalytics() {
        viewModelScope.launch {
            // selectionChanges decides which updates count as changes; each non-null one is logged
            // with pickupLocation false, and null selections are skipped.
            originDestinationUserSelectionRepository
                .getDestinationSelectionFlow()
                .selectionChanges()
                .collect { selection ->
                    selection?.let {
                        UserEngagementTracking.trackEvent(
                            PickupDropoffLocationSelectionAnalyticsEvent(
                                latLng = selection.latLng,
                                zoomLevel = selection.source,
                                pinLocationType = selection.locationType,
                                pickupLocation = false
                            )
                        )
                    }
                }
        }
    }

    /**
     * Listens to user origin selections and sends them to analytics
     */
    private fun trackOriginSelectionForAnalytics() {
        viewModelScope.launch {
            // Unlike the destination tracker, origin selections whose source is
            // DefaultMapZoomLevel are filtered out before logging; the others are logged with
            // pickupLocation true.
            originDestinationUserSelectionRepository
                .getOriginSelectionFlow()
                .selectionChanges()
                .filter { selection -> selection.source != SelectionOption.DefaultMapZoomLevel }
                .collect { selection ->
                    selection?.let {
                        UserEngagementTracking.trackEvent(
                            PickupDropoffLocationSelectionAnalyticsEvent(
                                latLng = it.latLng,
                                zoomLevel = it.source,
                                pinLocationType = it.locationType,
                                pickupLocation = true
                            )
                        )
                    }
                }
        }
    }

    /**
     * The use case is invoked with no arguments inside its own coroutine.
     */
    private fun updateTimeslotMethodsOnOriginSelect() = viewModelScope.launch {
        updateTimeslotMethodsOnOriginSelectUseCase.invoke(
        )
    }

    private suspend fun showNoShowMessageDialog(message: String) {
        // The button text is read from the application's resources each time a dialog is built.
        val okButton = ViaRiderApplication.getInstance().getString(R.string.ok)

        // The dialog is keyed "no_show_message_dialog", can be cancelled, and its button callback
        // does nothing.
        _dialogEvents.emit(
            ErrorDialogModel(
                "no_show_message_dialog",
                isCancellable = true,
                errorMessage = message,
                errorButtonText = okButton,
                errorCallback = { },
            )
        )
    }

    /**
     * Example: rideId 42 with message "Driver waited" gives NoShowMessageDataModel(42L, "Driver
     * waited"). A null id, missing ride details, or a null or blank message gives null, and
     * mapNotNull above skips that heartbeat.
     */
    private fun HeartbeatInfo.toNoShowMessage(): NoShowMessageDataModel? {
        val rideId = rideId ?: return null
        val message = rideDetails
            ?.noShowMessage
            ?.takeIf { it.isNotBlank() }
            ?: return null
        return NoShowMessageDataModel(rideId.toLong(), message)
    }
}
