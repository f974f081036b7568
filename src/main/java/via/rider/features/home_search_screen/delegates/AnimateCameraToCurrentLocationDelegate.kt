/*
 * Moves the map camera to a fixed zoom over a chosen point when certain trip events arrive while
 * the home search drawer screen is shown. Each run launches one collector that combines the trip
 * state machine's event stream with the map padding signal, so it reacts to either and starts only
 * once both have emitted. Init events supply their own target, while back, POI-dismiss and
 * dropoff-reset events use the stored origin selection.
 */
package via.rider.features.home_search_screen.delegates

import androidx.lifecycle.Lifecycle
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.home_search_screen.HomeSearchDrawerScreen
import via.rider.features.home_search_screen.model.PickupDropoffBottomStateInitEventPayload
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.idle.PickupDropoffBottomStateInitEvent
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.util.coroutines.CoroutineDelegate
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository

class AnimateCameraToCurrentLocationDelegate(
    private val animateCamera: (cameraUpdate: CameraUpdate) -> Unit,
    private val tripStateMachine: TripStateMachine,
    private val originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
    private val mapPaddingSetFlowDataSource: SharedFlow<Unit>,
    private val drawerRouter: DrawerRouter,
) : CoroutineDelegate {
    override val minLifecycleState: Lifecycle.State get() {
        return Lifecycle.State.STARTED
    }

    override suspend fun run(scope: CoroutineScope) {
        // The empty collect at the end of this chain is what starts the combined flow; all the
        // work happens as side effects inside the combine block.
        scope.launch {
            // combine re-runs the block on each new value from either flow, pairing it with the
            // latest value of the other, so a padding change alone replays the last event and can
            // animate again.
            combine(
                tripStateMachine.eventStateFlow,
                mapPaddingSetFlowDataSource
            ) { eventStateFlow, mapPaddingChanged ->

                val event = eventStateFlow.first
                val state = eventStateFlow.second

                // Read once per emission rather than observed, so switching drawer screens alone
                // never triggers an animation.
                val isOnHomeSearchDrawerScreen =
                    drawerRouter.drawerScreenFlow.value is HomeSearchDrawerScreen

                if (event is PickupDropoffBottomStateInitEvent) {
                    if (isOnHomeSearchDrawerScreen) {
                        // The cast expects this payload type for this event; any other type throws
                        // ClassCastException and ends the launched collector.
                        val pickupDropOffBottomStateInitEventPayload =
                            event.payload as PickupDropoffBottomStateInitEventPayload
                        // If shouldAnimateToUserLocation is false or the target is null, the
                        // camera stays where it is.
                        if (pickupDropOffBottomStateInitEventPayload.shouldAnimateToUserLocation) {
                            pickupDropOffBottomStateInitEventPayload.locationToAnimateTo?.let {
                                animateCamera(
                                    createCameraUpdate(
                                        it
                                    )
                                )
                            }
                        }
                    }
                } else if (event is ClickActivityBackButtonEvent || event is ClickDismissPoiSelectionAnimationFinishedEvent || event is LegacyResetDropoffEvent) {
                    if (isOnHomeSearchDrawerScreen) {
                        // With no origin selected, or an origin without coordinates, nothing
                        // moves.
                        originDestinationUserSelectionRepository.getOriginSelection()?.latLng?.let {
                            animateCamera(
                                createCameraUpdate(
                                    it
                                )
                            )
                        }
                    }
                }
            }.collect { }
        }
    }

    /**
     * Builds a position at zoom 17 over the point, converted to the Google Maps LatLng type, and
     * wraps it as an update for animateCamera.
     */
    private fun createCameraUpdate(latLng: ViaLatLng): CameraUpdate {
        val cameraPosition =
            CameraPosition.Builder().target(latLng.googleStyleLatLng).zoom(17f)
                .build()
        return CameraUpdateFactory.newCameraPosition(cameraPosition)
    }

}
