/*
 * Drives the visibility, icon and text of the map's floating pin and marker from the trip state
 * machine's current idle state and from the drawer router. Two LiveData fields hold marker and pin
 * visibility. They are recomputed whenever the drawer screen changes (init block) or the state
 * machine changes state (onStateChanged). In both paths the marker value is written before the pin
 * value because the pin computation reads the marker's current value. Label and icon getters are
 * evaluated on each read from the current state and the shared origin/destination selection
 * repository, and getPinStateFlow separately turns map move events into FloatingPinState values.
 */
package via.rider.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import android.app.Application
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import hinwech.neumunster.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import via.rider.AppComponent
import via.rider.ViaRiderApplication
import via.rider.configurations.CustomIcon
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.home_search_screen.HomeSearchDrawerScreen
import via.rider.features.trip_details.ui.TripDetailsDrawerScreen
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ObjectUtils
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.map.BaseMapMoveEvent
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RefreshEmailVerificationSetDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInDestinationState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToOriginManualSelectionState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiPublicTransportWithLineDetailsSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiPublicTransportWithLineDetailsSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.util.StateListDrawableFactory
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

/**
 * Backs the map center pin and marker visuals.
 *
 * The class owns the label, icon, route indicator, and visibility logic used by the
 * floating pin layer.
 */
@HiltViewModel
class FloatingPinViewModel @Inject constructor(
    application: Application,
    private val drawerRouter: DrawerRouter,
    private val tripStateMachine: TripStateMachine
) : via.rider.viewmodel.ViaRiderStateMachineViewModel<IdleState<*>>(application) {

    /**
     * Both visibility holders start as VISIBLE, so the marker and pin show until the first drawer
     * emission or state change recomputes them.
     */
    private val markerVisibility =
        MutableLiveData(View.VISIBLE)
    private val pinVisibility = MutableLiveData(View.VISIBLE)
    /**
     * Pickup and destination selections are read from this repository, fetched from the
     * application component rather than injected, by the pickupLabel and whereToLabel getters.
     */
    private val addressSelection: OriginDestinationUserSelectionRepository =
        AppComponent.getInstance().getMapActivityState()

    /**
     * Runs for the view model's lifetime: every drawer screen emission re-evaluates visibility, so
     * opening trip details hides the pin layer without waiting for a state change.
     */
    init {
        viewModelScope.launch {
            drawerRouter.drawerScreenFlow.collect { screen ->
                viewModelScope.launch(Dispatchers.Main) {
                    if (screen is TripDetailsDrawerScreen) {
                        markerVisibility.setValue(View.GONE)
                        pinVisibility.setValue(View.GONE)
                    } else {
                        // Marker first: computePinVisibility returns GONE unless markerVisibility
                        // already holds VISIBLE, so swapping these two lines would make the pin
                        // use a stale marker value.
                        markerVisibility.setValue(computeMarkerVisibility())
                        pinVisibility.setValue(computePinVisibility())
                    }
                }
            }
        }
    }

    val pinVisibilityLiveData: LiveData<Int>
        /**
         * Returns the pin visibility.
         *
         * @return live data emitting a view visibility value
         */
        get() = pinVisibility

    /**
     * Picks the drawable on each read; every branch uses a non-null assertion, so a missing
     * drawable resource or a null selector throws instead of returning null.
     */
    val pinIconDrawable: Drawable
        /**
         * Returns the drawable used by the floating pin and marker.
         *
         * @return drawable for the current origin/destination state
         */
        get() {
            // With no current state the disabled marker is used, the same fallback as for states
            // that are neither in origin selection nor SetDestinationState.
            if (currentState != null) {
                // isDestinationSelecting is checked before the SetDestinationState branch, so a
                // SetDestinationState that also satisfies it (feature supported) gets the origin
                // pin selector rather than the destination one.
                if (this.isDestinationSelecting) {
                    // Builds a selector from the origin pin and the disabled marker drawables,
                    // both loaded from the application context.
                    return StateListDrawableFactory.createSelector(
                        ContextCompat.getDrawable(
                            ViaRiderApplication.getAppInstance(),
                            CustomIcon.ORIGIN_PIN.defaultRes
                        ),
                        ContextCompat.getDrawable(
                            ViaRiderApplication.getAppInstance(),
                            CustomIcon.MARKER_DISABLED.defaultRes
                        )
                    )!!
                } else if (currentState is SetDestinationState) {
                    return StateListDrawableFactory.createSelector(
                        ContextCompat.getDrawable(
                            ViaRiderApplication.getAppInstance(),
                            CustomIcon.DESTINATION_PIN.defaultRes
                        ),
                        ContextCompat.getDrawable(
                            ViaRiderApplication.getAppInstance(),
                            CustomIcon.MARKER_DISABLED.defaultRes
                        )
                    )!!
                } else {
                    // Any other non-null state, for example a POI-selected state, falls back to
                    // the disabled marker alone.
                    return ContextCompat.getDrawable(
                        ViaRiderApplication.getAppInstance(),
                        CustomIcon.MARKER_DISABLED.defaultRes
                    )!!
                }
            } else {
                return ContextCompat.getDrawable(
                    ViaRiderApplication.getAppInstance(),
                    CustomIcon.MARKER_DISABLED.defaultRes
                )!!
            }
        }

    val markerVisibilityLiveData: LiveData<Int>
        /**
         * Returns the marker visibility.
         *
         * @return live data emitting a view visibility value
         */
        get() = markerVisibility

    /**
     * Returns whether the origin/destination state currently belongs to the trip zone.
     *
     * @return true when the current origin/destination payload is in-zone
     */
    val isOriginOrDestinationState: Boolean
        get() = ifStateOfAnyReturnOrElse(
            listOf(
                SetOriginState::class.java,
                SetDestinationState::class.java
            ),
            { castState: IdleState<*> -> castState.getStatePayload().isInZone() },
            false
        )

    /**
     * Returns whether route indicator should be shown for the current state.
     *
     * @return [View.VISIBLE] for in-zone origin/destination states, otherwise [View.GONE]
     */
    val routeVisibility: Int
        get() {
            // For example, an in-zone SetOriginState gives VISIBLE, while an out-of-zone
            // SetOriginState or any other state gives GONE.
            if (this.isOriginOrDestinationState) {
                return View.VISIBLE
            } else {
                return View.GONE
            }
        }

    /**
     * Returns the opposite of [routeVisibility].
     *
     * @return [View.GONE] for in-zone origin/destination states, otherwise [View.VISIBLE]
     */
    val inverseRouteVisibility: Int
        get() {
            if (this.isOriginOrDestinationState) {
                return View.GONE
            } else {
                return View.VISIBLE
            }
        }

    /**
     * Returns whether the idle state currently belongs to the trip zone.
     *
     * @return true when the current idle payload is in-zone
     */
    fun isInZoneState(): Boolean {
        return ifStateReturnOrElse(
            IdleState::class.java,
            { castState: IdleState<*> -> castState.getStatePayload().isInZone() },
            false
        )
    }

    /**
     * Result depends on both markerVisibility and the current state, so callers must update the
     * marker before calling this.
     */
    private fun computePinVisibility(): Int {
        // The pin is only shown while the marker is visible.
        if (markerVisibility.value != View.VISIBLE) {
            return View.GONE
        }
        // Only states matching one of the first four classes and none of the excluded moving,
        // editing and public-transport-line states reach the lambda; every other state yields
        // GONE.
        return ifStateOfAnyAndIsNotReturnOrElse(
            listOf(
                SetOriginState::class.java,
                SetDestinationState::class.java,
                SetOnMapOriginState::class.java,
                SetOnMapDestinationState::class.java
            ),
            listOf(
                SetDestinationMapMovingState::class.java,
                SetOriginMapMovingState::class.java,
                SetOnMapDestinationMapMovingState::class.java,
                SetOnMapOriginMapMovingState::class.java,
                EditOriginAddressState::class.java,
                EditDestinationAddressState::class.java,
                OriginPoiPublicTransportWithLineDetailsSelectedState::class.java,
                DestinationPoiPublicTransportWithLineDetailsSelectedState::class.java
            ),
            { castState: IdleState<*> ->
                if (currentState is SetOnMapOriginState || this.currentState is SetOnMapDestinationState) {
                    // The lambda tests currentState rather than castState; on-map origin or
                    // destination states always hide the pin.
                    return@ifStateOfAnyAndIsNotReturnOrElse View.GONE
                } else if ((currentState is SetOriginState || currentState is SetDestinationState) &&
                    (currentState as IdleState<*>).getPayload().isInZone()
                ) {
                    // Example: an in-zone SetDestinationState gives GONE here, while an
                    // out-of-zone one falls through to VISIBLE.
                    return@ifStateOfAnyAndIsNotReturnOrElse View.GONE
                }
                View.VISIBLE
            },
            View.GONE
        )!!
    }

    /**
     * Any idle state other than the four POI-selected states shows the marker; POI selections and
     * non-idle states hide it.
     */
    private fun computeMarkerVisibility(): Int {
        val state = ifStateOfAnyAndIsNotReturnOrElse(
            listOf(
                IdleState::class.java
            ),
            listOf(
                OriginPoiPublicTransportWithLineDetailsSelectedState::class.java,
                DestinationPoiPublicTransportWithLineDetailsSelectedState::class.java,
                OriginPoiMarkerSelectedState::class.java,
                DestinationPoiMarkerSelectedState::class.java
            ),
            { STATE: IdleState<*>? -> View.VISIBLE },
            View.GONE
        )
        // Non-null assertion: the helper is expected to return one of the two supplied values.
        return state!!
    }

    /**
     * Nullable type, but every path shown returns a string; getPinLabel asserts non-null on read.
     */
    private val whereToLabel: String?
        /**
         * Returns the destination label, or a default prompt when no destination text exists.
         *
         * @return destination short address or localized "where would you like to go" label
         */
        get() = ifStateReturnOrElse(
            IdleState::class.java,
            { castState: IdleState<*> ->
                val selection =
                    this.addressSelection.getDestinationSelection()
                // Safe calls make a missing selection, a missing address or a missing short
                // address all end in the localized prompt.
                val address =
                    selection?.address?.shortAddress

                // An empty short address counts as absent, so "" never reaches the pin label.
                if (!address.isNullOrEmpty()) {
                    return@ifStateReturnOrElse address
                }
                ViaRiderApplication.getAppInstance()
                    .getLocalizedResources().getString(R.string.where_would_you_like_to_go)
            },
            ViaRiderApplication.getAppInstance().getLocalizedResources()
                .getString(R.string.where_would_you_like_to_go)
        )

    /**
     * Outside IdleState this yields an empty string, so the pin label is blank rather than a
     * placeholder.
     */
    private val pickupLabel: String
        /**
         * Returns the label shown when editing the pickup value.
         *
         * @return pickup address label, out-of-zone label or localized placeholder
         */
        get() = ifStateReturnOrElse(
            IdleState::class.java,
            { castState: IdleState<*> ->
                val tripPoint =
                    this.addressSelection.getOriginSelection()
                val pickup = tripPoint?.address?.shortAddress
                val resolution = tripPoint?.locationResolution
                // A null resolution counts as in zone; only an explicit resolution with isInZone
                // false marks the pickup out of zone.
                val isOutOfZoneProposal =
                    resolution != null && !resolution.isInZone
                // The out-of-zone check applies only when a pickup text exists: an out-of-zone
                // pickup with an empty short address still shows the default pickup placeholder.
                if (!pickup.isNullOrEmpty()) {
                    if (isOutOfZoneProposal) {
                        // This string comes from the application's resources directly, while the
                        // other labels go through getLocalizedResources.
                        return@ifStateReturnOrElse ViaRiderApplication.getAppInstance()
                            .getString(R.string.out_of_zone)
                    } else {
                        return@ifStateReturnOrElse pickup
                    }
                }
                ViaRiderApplication.getAppInstance().getLocalizedResources()
                    .getString(R.string.pickup_default_address)
            },
            ""
        )!!

    /**
     * Converts each map move event one to one into a FloatingPinState; no filtering or
     * deduplication happens here.
     */
    private fun mapToPinState(flow: Flow<BaseMapMoveEvent>): Flow<FloatingPinState> {
        return flow.map { event -> FloatingPinState.from(event) }
    }

    /**
     * Returns true in the states where the existing docs say the pickup is being chosen; labels
     * and icons use true for pickup text and false for destination text.
     */
    private val isDestinationSelecting: Boolean
        /**
         * Returns whether the current flow is selecting a pickup rather than a destination.
         *
         * @return true for origin-selection states
         */
        get() {
            // The cast succeeds for null or for any IdleState; a non-idle current state would
            // throw ClassCastException here.
            val state = currentState as IdleState<*>?
            if (state == null) {
                return false
            } else {
                // When the settings manager reports the feature as supported, the
                // destination-setting states below also count as true.
                val isEnabled = this.repositoriesContainer.settingsManager.isFeatureSupported
                // Exact class comparison: subclasses of SetDestinationState or
                // SetDestinationMapMovingState do not match this part, unlike the isInstanceOfAny
                // checks, which accept subclasses.
                if (isEnabled && (SetDestinationState::class.java == state.javaClass ||
                            SetDestinationMapMovingState::class.java == state.javaClass ||
                            ObjectUtils.isInstanceOfAny(
                                state,
                                RefreshEmailVerificationSetDestinationState::class.java,
                                RequestingWavToggleInDestinationState::class.java
                            ))
                ) {
                    return true
                }

                // Reached when the feature is unsupported or the state did not match above; true
                // for origin selection and for the destination states that are moving back to an
                // origin.
                return ObjectUtils.isInstanceOfAny(
                    state,
                    SetOriginState::class.java,
                    SetDestinationMovingToOriginFavoriteMarkerState::class.java,
                    SetDestinationAfterProposalState::class.java,
                    SetDestinationMovingToOriginCurrentLocationState::class.java,
                    SetDestinationMovingToOriginPoiMarkerState::class.java,
                    SetOnMapDestinationMovingToOriginManualSelectionState::class.java
                )
            }
        }

    /**
     * Returns the text label shown by the pin.
     *
     * @return pickup or destination label depending on the current flow
     */
    fun getPinLabel(): String {
        // The non-null assertion on whereToLabel holds because each of its branches returns a
        // string.
        return if (this.isDestinationSelecting) pickupLabel else this.whereToLabel!!
    }

    val originOrDestinationLabel: String
        /**
         * Returns the label that describes what the pin is selecting.
         *
         * @return localized "Origin" or "Destination" label
         */
        get() {
            if (this.isDestinationSelecting) {
                // The non-null assertions guard against a null result from the localized resources
                // lookup.
                return ViaRiderApplication.getAppInstance().getLocalizedResources()
                    .getString(R.string.origin)!!
            } else {
                return ViaRiderApplication.getAppInstance().getLocalizedResources()
                    .getString(R.string.destination)!!
            }
        }

    /**
     * Returns the origin/destination label followed by the pin label.
     *
     * @return concatenated origin/destination selection text
     */
    val fullLabel: String
        get() {
            // The pin label is joined with one space; for example, if the labels were "Origin" and
            // "Main St", the result is "Origin Main St", and with an empty pickup label outside
            // IdleState it ends in a trailing space.
            val originOrDestinationLabel = this.originOrDestinationLabel
            val pinLabel = getPinLabel()
            return "$originOrDestinationLabel $pinLabel"
        }

    /**
     * Maps the trip state machine's map move events to pin states, shared in the view model scope.
     *
     * @return the flow backing the map pin layer
     */
    fun getPinStateFlow(): SharedFlow<FloatingPinState> {
        // Each call builds a new shared flow that starts collecting eventFlow immediately and
        // stays active until viewModelScope is cancelled, so callers should keep one instance
        // rather than calling this repeatedly.
        return mapToPinState(
            this.tripStateMachine.eventFlow
                .filterIsInstance<BaseMapMoveEvent>()
        ).shareIn(
            viewModelScope,
            SharingStarted.Eagerly,
            1
        )
    }

    /**
     * Four outcomes: pickup with an in-zone origin/destination state gives ic_pu_right_up, pickup
     * otherwise ic_right_up, destination in-zone ic_do_right_down, destination otherwise
     * ic_right_down.
     */
    @get:DrawableRes
    val pinIconRes: Int
        /**
         * Returns the directional drawable resource for the current selection state.
         *
         * @return pickup/destination drawable resource id
         */
        get() {
            if (this.isDestinationSelecting) {
                if (this.isOriginOrDestinationState) {
                    return R.drawable.ic_pu_right_up
                }
                return R.drawable.ic_right_up
            } else {
                if (this.isOriginOrDestinationState) {
                    return R.drawable.ic_do_right_down
                }
                return R.drawable.ic_right_down
            }
        }

    /**
     * Updates marker and pin visibility on each state change.
     */
    override fun onStateChanged(
        newState: State<*>?,
        previousState: State<*>?,
        stateChangeType: SpecificStateChangeListener.StateChangeType?
    ) {
        // Visibility is recomputed only when no drawer is shown or the home search drawer is the
        // current screen; any other visible drawer hides both the marker and the pin.
        if (!drawerRouter.isDrawerVisible() || drawerRouter.drawerScreenFlow.value is HomeSearchDrawerScreen) {
            // Marker before pin, for the same reason as in the init block.
            markerVisibility.setValue(computeMarkerVisibility())
            pinVisibility.setValue(computePinVisibility())
        } else {
            markerVisibility.setValue(View.GONE)
            pinVisibility.setValue(View.GONE)
        }
        // The base class is notified after visibility is updated, so anything it triggers sees the
        // new marker and pin values.
        super.onStateChanged(newState, previousState, stateChangeType)
    }

    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(FloatingPinViewModel::class.java)
    }
}
