/*
 * Routes a set of idle-screen events to their next states. The map-ready event is taken only in
 * the map loading state, and every other listed event in any idle state. Each handler reads the
 * current state's payload, usually as an IdleStatePayload, and may change it in place. It then
 * returns a state built through buildState with that payload, or the unchanged state when nothing
 * should move. Answers to the location services and WAV dialogs return to the machine's previous
 * different state.
 */
package via.rider.statemachine.eventhandlers

import via.rider.AppComponent
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.statemachine.events.idle.CameraInZoneChangedEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogNegativeEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogPositiveEvent
import via.rider.statemachine.events.map.ClickMapMarkerEvent
import via.rider.statemachine.events.map.MapReadyEvent
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.ClickNegativeWavConfirmationEvent
import via.rider.statemachine.events.toolbar.ClickPositiveWavConfirmationEvent
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.InZone
import via.rider.statemachine.payload.MapMarkerType
import via.rider.statemachine.payload.OutOfPermitted
import via.rider.statemachine.payload.PaymentViewPayload
import via.rider.statemachine.payload.PaymentViewPayload.PaymentViewAction
import via.rider.statemachine.payload.PaymentViewPayload.PersonaChangeStatus
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RequestingWavToggleInDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInOriginState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapOriginState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.rider.statemachine.states.idle.map.DestinationMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.OriginMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetOriginMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.loading.MapLoadingState
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

/**
 * Handles the idle events whose next state depends on more than the current state: the map being
 * ready, the zone status, marker clicks, the location and WAV dialogs, and the toolbar's payment
 * and persona requests.
 */
@AutoEventHandler(
    events = [
        MapReadyEvent::class,
        CameraInZoneChangedEvent::class,
        ClickMapMarkerEvent::class,
        ClickIdleEnableLocationServicesDialogPositiveEvent::class,
        ClickIdleEnableLocationServicesDialogNegativeEvent::class,
        ClickPositiveWavConfirmationEvent::class,
        ClickNegativeWavConfirmationEvent::class,
        ProfileSwitcherClickedEvent::class,
        ChangePersonaRequestSent::class,
        ChangePersonaErrorEvent::class,
        PersonaChangeResponseEvent::class,
        PaymentMethodClickedEvent::class,
    ],
)
/**
 * The methods rely on the stateMachine, repositoriesContainer and buildState members inherited
 * from IdleStateEventHandler.
 */
class IdleEventHandler(stateMachine: StateMachine) : IdleStateEventHandler(stateMachine) {

    /**
     * Pairs each handled event with IdleState, except MapReadyEvent, which is paired with
     * MapLoadingState. This way the map-ready transition starts only from loading.
     */
    override fun getHandledStateEventPairs(): List<StateEventPair> =
        getHandledEvents().map { StateEventPair(if (it == MapReadyEvent::class.java) MapLoadingState::class.java else IdleState::class.java, it) }

    /**
     * The map moves to where it opened, then origin or destination selection starts, following
     * the set-destination-first setting.
     */
    fun onMapReady(state: State<*>, event: MapReadyEvent): State<*> {
        // A non-null payload recenters the map through the map main handler before the transition.
        // A null payload leaves the center as it was.
        event.payload?.let { AppComponent.getAppComponent().getMapMainHandler().mapCenter.value = it }
        // With the perm-dropoff-first setting on, the flow starts at the destination; otherwise it
        // starts at the origin.
        val toState = if (repositoriesContainer.settingsManager.isPermDropoffFirstEnabled()) {
            DestinationMapReadyAndMovingState::class.java
        } else {
            OriginMapReadyAndMovingState::class.java
        }
        // A missing payload, or one that is not an IdleStatePayload, is replaced by a fresh
        // IdleStatePayload.
        return buildState(toState, state.payload as? IdleStatePayload ?: IdleStatePayload())
    }

    /**
     * The same state again, its payload carrying the new zone status; a status the payload already carries changes nothing
     * (the polygons' view model, before its ui model is built, reports every status as new on each state change).
     */
    fun onCameraInZoneChanged(state: State<*>, event: CameraInZoneChangedEvent): State<*> {
        // This is a hard cast: a payload that is not an IdleStatePayload throws
        // ClassCastException.
        val payload = state.payload as IdleStatePayload
        val zoneStatus = event.payload
        // The state is kept only when both the in-zone flag and the out-of-zone text already
        // match. For example, going from OutOfPermitted with text A to OutOfPermitted with text B
        // keeps isInZone false but changes the text, so the state is rebuilt. Any status other
        // than OutOfPermitted gives a null text.
        if (payload.isInZone == (zoneStatus is InZone) && payload.outOfZoneText == (zoneStatus as? OutOfPermitted)?.buttonText) return state
        // The payload is changed in place, so the current state's payload object carries the new
        // status too.
        payload.setInZone(zoneStatus is InZone)
        payload.setOutOfZoneText((zoneStatus as? OutOfPermitted)?.buttonText)
        return buildState(state.javaClass, payload)
    }

    /**
     * A favorite marker moves the map to it; a POI marker selects the POI, a public-transport stop
     * with its timetable. The origin side is chosen while the origin is picked.
     */
    fun onMapMarkerClicked(state: State<*>, event: ClickMapMarkerEvent): State<*> {
        // The origin side is used only in the three origin-picking states; any other idle state
        // counts as the destination side.
        val isOrigin = state is SetOriginState || state is SetOnMapOriginState || state is EditOriginAddressState
        // A null payload or marker type, or any other marker type, falls to the else branch and
        // returns the state unchanged.
        val toState = when (event.payload?.markerType) {
            MapMarkerType.FAVORITE -> if (isOrigin) SetOriginMovingToFavoriteMarkerState::class.java else SetDestinationMovingToFavoriteMarkerState::class.java
            // POI and merged POI markers go to the timetable state only when
            // showPublicTransportDrawer is true; false or null picks the plain POI-selected state.
            MapMarkerType.POI, MapMarkerType.MERGED_POI -> if (event.payload?.poi?.showPublicTransportDrawer == true) {
                if (isOrigin) OriginPoiPublicTransportWithTimetableSelectedState::class.java else DestinationPoiPublicTransportWithTimetableSelectedState::class.java
            } else if (isOrigin) OriginPoiMarkerSelectedState::class.java else DestinationPoiMarkerSelectedState::class.java
            else -> return state
        }
        return buildState(toState, state.payload)
    }

    /**
     * Both answers to the location services dialog return to the state under the dialog; the
     * answer itself is not read.
     */
    fun onLocationServicesDialogPositive(state: State<*>, event: ClickIdleEnableLocationServicesDialogPositiveEvent): State<*> =
        backToPreviousState(state)

    fun onLocationServicesDialogNegative(state: State<*>, event: ClickIdleEnableLocationServicesDialogNegativeEvent): State<*> =
        backToPreviousState(state)

    /**
     * The WAV update is requested from the selection the dialog was opened over.
     */
    fun onWavConfirmationPositive(state: State<*>, event: ClickPositiveWavConfirmationEvent): State<*> {
        // Outside the confirmation dialog state the event is ignored.
        if (state !is WavToggleConfirmationDialogState) {
            return state
        }
        // The cases are tested in order and the first match wins. Any other previous state, null
        // included, leads to the destination request.
        val toState = when (stateMachine.previousDifferentState) {
            is SetOnMapOriginState -> RequestingWavToggleInSetOnMapOriginState::class.java
            is SetOnMapDestinationState -> RequestingWavToggleInSetOnMapDestinationState::class.java
            is SetOriginState -> RequestingWavToggleInOriginState::class.java
            else -> RequestingWavToggleInDestinationState::class.java
        }
        return buildState(toState, state.payload)
    }

    /**
     * Outside the dialog state the event is ignored; inside it, the flow returns to the state
     * under the dialog.
     */
    fun onWavConfirmationNegative(state: State<*>, event: ClickNegativeWavConfirmationEvent): State<*> =
        if (state is WavToggleConfirmationDialogState) backToPreviousState(state) else state

    /**
     * Replaces any earlier payment view request with a CHANGE_PROFILES request in PENDING status,
     * opened from SetPickup.
     */
    fun onProfileSwitcherClicked(state: State<*>, event: ProfileSwitcherClickedEvent): State<*> =
        withPaymentView(state, PaymentViewPayload(PaymentViewAction.CHANGE_PROFILES, PersonaChangeStatus.PENDING, AccessFromScreenEnum.SetPickup))

    /**
     * Moves the current request to SENT, or starts a CHANGE_PROFILES request in SENT when there is
     * none.
     */
    fun onChangePersonaRequestSent(state: State<*>, event: ChangePersonaRequestSent): State<*> =
        withPaymentView(state, personaStatus(state, PersonaChangeStatus.SENT))

    /**
     * A failed change clears the payment view request from the payload.
     */
    fun onChangePersonaError(state: State<*>, event: ChangePersonaErrorEvent): State<*> = withPaymentView(state, null)

    /**
     * A successful change also marks the active persona as changed, so the idle screens reload
     * what depends on it.
     */
    fun onPersonaChangeResponse(state: State<*>, event: PersonaChangeResponseEvent): State<*> {
        (state.payload as IdleStatePayload).isActivePersonaChanged = true
        // The flag is set before the rebuild, so the new state's payload carries it.
        return withPaymentView(state, personaStatus(state, PersonaChangeStatus.SUCCESS))
    }

    /**
     * An OPEN_PAYMENT request carries no persona status.
     */
    fun onPaymentMethodClicked(state: State<*>, event: PaymentMethodClickedEvent): State<*> =
        withPaymentView(state, PaymentViewPayload(PaymentViewAction.OPEN_PAYMENT, null, AccessFromScreenEnum.SetPickup))

    /**
     * An existing request is updated through withPersonaChangeStatus. With no request, a
     * CHANGE_PROFILES request from SetPickup is built with the given status.
     */
    private fun personaStatus(state: State<*>, status: PersonaChangeStatus): PaymentViewPayload =
        (state.payload as IdleStatePayload).paymentViewPayload?.withPersonaChangeStatus(status)
            ?: PaymentViewPayload(PaymentViewAction.CHANGE_PROFILES, status, AccessFromScreenEnum.SetPickup)

    private fun withPaymentView(state: State<*>, paymentViewPayload: PaymentViewPayload?): State<*> {
        val payload = state.payload as IdleStatePayload
        // A null request clears the field. The payload is shared with the current state, which
        // sees the change as well.
        payload.paymentViewPayload = paymentViewPayload
        return buildState(state.javaClass, payload)
    }

    /**
     * The state the dialog was opened over, rebuilt with the current payload; the origin
     * selection when there is none.
     */
    private fun backToPreviousState(state: State<*>): State<*> {
        val previous = stateMachine.previousDifferentState
        // A previous state that is not an IdleState, or no previous state at all, sends the flow
        // to origin selection.
        val toState = if (previous is IdleState<*>) previous.javaClass else SetOriginState::class.java
        // The current payload, not the previous state's, is carried back, so changes made while
        // the dialog was open are kept.
        return buildState(toState, state.payload)
    }
}
