/*
 * Watches trip route, heartbeat and drawer state together while the lifecycle is at least STARTED.
 * It calls the reset callback when the ride details drawer is showing and the tracked route should
 * be reset. Each emission is judged against the route, first-leg flag and proposal UUID saved from
 * the previous emission. Those values are then updated from the current state.
 */
package via.rider.features.trip_details.usecase

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.StateFlow
import via.rider.activities.multileg.usecase.IsViaFirstLegUseCase
import via.rider.activities.multileg.usecase.IsViaLegsCompletedUseCase
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.common.viewmodel.ViewState
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.intermodal.model.IntermodalLeg
import via.rider.features.intermodal.model.IntermodalLegItem
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.features.trip_details.ui.DraggableRideDetailsDrawerScreen
import via.rider.frontend.entity.ride.RideStatus
import via.rider.util.coroutines.CoroutineDelegate

class ResetRideCollectDelegate(
    private val tripRouteState: StateFlow<ViewState<TripRouteUIModel>>,
    private val heartbeatInfoFlow: StateFlow<HeartbeatInfo>,
    private val drawerFlow: StateFlow<DrawerScreen>,
    private val isViaFirstLegUseCase: IsViaFirstLegUseCase,
    private val isViaLegsCompletedUseCase: IsViaLegsCompletedUseCase,
    private val resetRideCallback: () -> Unit
) : CoroutineDelegate {

    override val minLifecycleState: Lifecycle.State = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        // State kept from the previous emission
        var viaIsFirstLeg = false
        var previousProposalUuid: String? = null
        var viaTripRouteSuccessState: ViewState.Success<TripRouteUIModel>? = null
        // combine emits whenever any of the three flows emits, once each has a value, and a
        // StateFlow always has one, so the first emission comes right away.
        combine(tripRouteState, heartbeatInfoFlow, drawerFlow) { tripRoute, heartbeatInfo, drawerScreen ->
            Triple(tripRoute, heartbeatInfo, drawerScreen)
        }.collect { (viewState, heartbeatInfo, drawerScreen) ->
            val draggableRideDetailsDrawerScreen = drawerScreen is DraggableRideDetailsDrawerScreen

            // This is checked against the previous Success state, so on the first emission it
            // receives null.
            val isViaLegsCompleted =
                isViaLegsCompletedUseCase(viaTripRouteSuccessState?.data?.legs?.filterIsInstance<IntermodalLegItem>())
            val stateCondition =
                (viewState as? ViewState.Success<TripRouteUIModel>)
            // if viaIsFirstLeg is false reset ride depends if via route is completed
            val resetRide = if (viaIsFirstLeg || !isViaLegsCompleted) {
                // Also check if we are in the same route.
                val isNewRoute = previousProposalUuid != heartbeatInfo.interModalData?.proposalUUID

                // For example, a previous UUID "a" with heartbeat UUID "b" and status FINISHED
                // gives a reset, while the same UUID "a" never does in this branch.
                isNewRoute && (heartbeatInfo.interModalData?.rideStatus == RideStatus.FINISHED || isViaLegsCompleted)
            } else {
                true
            }
            if (draggableRideDetailsDrawerScreen && resetRide) {
                resetRideCallback()
            }
            // A non-Success state stores null, so the next emission sees null legs and a null
            // previous UUID.
            viaTripRouteSuccessState = stateCondition
            viaIsFirstLeg =
                isViaFirstLegUseCase(viaTripRouteSuccessState?.data?.legs?.filterIsInstance<IntermodalLeg>())
            previousProposalUuid = viaTripRouteSuccessState?.data?.proposalUuid
        }
    }
}
