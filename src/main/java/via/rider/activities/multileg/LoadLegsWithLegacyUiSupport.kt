/*
 * Loads a trip's legs off the main thread and publishes them as the trip route view state, along
 * with the late-option state, the active leg and a drawer event. The same progress, result and
 * error are also reported to optional legacy observers. Route state moves from Loading, when
 * requested, to Success. A failed load reaches the error state only on a non-polling load that has
 * not yet shown a Success. After the first load, fixed-route live polling starts for the fetched
 * legs unless the flow is one of the next-rides types.
 */
package via.rider.activities.multileg

import android.content.Context
import androidx.lifecycle.Observer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import via.rider.ViaRiderApplication
import via.rider.eventbus.event.DrawerVisibilityEvent
import via.rider.features.common.viewmodel.ViewState
import via.rider.features.trip_details.model.PickupTimeConfig
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.ride.recurring.RecurringType
import via.rider.frontend.request.LegsDetailsFlowType
import via.rider.frontend.response.LegDetailsResponse
import via.rider.infra.exception.ExceptionHandlerWrapper

/**
 * Loads the trip legs into the trip route state and also reports progress, results
 * and errors to the optional legacy observers.
 */
internal suspend fun TripDetailsViewModel.loadLegsWithLegacyUiSupport(
    shouldShowLoading: Boolean,
    legacyProgressObserver: Observer<Boolean>?,
    isPolling: Boolean,
    legsDetailsFlowType: LegsDetailsFlowType,
    liveTripIds: Map<String, Boolean>,
    proposalId: String,
    legacyActivityObserver: Observer<Pair<LegDetailsResponse, TripRouteUIModel>>?,
    legacyErrorObserver: Observer<Exception>?,
    showImLateOption: Boolean,
    context: Context,
    proposalType: String?,
    recurringRideType: RecurringType?,
    rideStatus: RideStatus,
    requestLiveEta: Boolean,
    passengersCount: Int?,
    proposalPrice: String?,
    pickupTimeConfig: PickupTimeConfig?
) {
    // Loading is emitted only when asked for, so a silent refresh keeps the route already on
    // screen.
    if (shouldShowLoading) {
        rawTripRouteState.emit(ViewState.Loading())
        legacyProgressObserver?.onChanged(true)
    }
    try {
        // The leg request and the route combination run on the IO dispatcher. The destructured
        // pair gives the combined route first and the raw contract response second.
        val (combinedRoute, contractResponse) = withContext(Dispatchers.IO) {
            loadLegsInBackground(
                showImLateOption = showImLateOption,
                context = context,
                proposalId = proposalId,
                proposalType = proposalType,
                recurringRideType = recurringRideType,
                rideStatus = rideStatus,
                requestLiveEta = requestLiveEta,
                passengersCount = passengersCount,
                legsDetailsFlowType = legsDetailsFlowType,
                proposalPrice = proposalPrice,
                pickupTimeConfig = pickupTimeConfig,
            )
        }
        val imLateUiModel = withContext(Dispatchers.IO) {
            buildLegsUiState(contractResponse)
        }
        // This interim late-option state is replaced further down by the mapper's result for the
        // same response.
        imLateState.value = imLateUiModel
        // ETAs are merged only on polling refreshes that already have tracking targets. The state
        // passed in is the one held before this emit, which is Loading if this call emitted
        // Loading above.
        val etaAwareRoute = if (isPolling && fixedRouteRealTimeManager.trackingTargets().isNotEmpty()) {
            fixedRouteEtaMapper.applyEta(combinedRoute, rawTripRouteState.value as ViewState<TripRouteUIModel>)
        } else {
            combinedRoute
        }
        rawTripRouteState.emit(ViewState.Success(etaAwareRoute))

        // Fixed-route polling is not started for the next-rides flows.
        val isRecurringFlow = legsDetailsFlowType == LegsDetailsFlowType.NEXT_RIDES ||
            legsDetailsFlowType == LegsDetailsFlowType.NEXT_RIDES_BANNER

        // Start fixed-route polling for the fetched legs, unless this is a polling refresh
        // that already has tracking targets. Failures are logged and don't stop the update.
        if (!isRecurringFlow) {
            try {
                val alreadyTracking = isPolling && fixedRouteRealTimeManager.trackingTargets().isNotEmpty()
                if (liveFixedRouteUseCase.isEnabled && !alreadyTracking) {
                    startFixedRoutePollingFor(contractResponse.legs, liveTripIds)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown here so it is not logged as a polling failure; the
                // outer handler then clears legacy progress and rethrows it again.
                throw e
            } catch (e: Exception) {
                TripDetailsViewModel.logger.error("Failed to start fixed route polling for proposalId=$proposalId", e)
                ExceptionHandlerWrapper.getInstance().logException(e)
            }
        }

        // Legacy observers get the combined route without the ETA merge.
        legacyActivityObserver?.onChanged(contractResponse to combinedRoute)

        imLateState.value = imLateMapper.map(contractResponse)

        // Report the first leg that has live vehicle data
        val firstActiveLeg =
            contractResponse.legs?.firstOrNull { !it.liveVehicleData.isNullOrEmpty() }
        // Receives null when no leg has live vehicle data.
        updateActiveLegDetails(firstActiveLeg)

        // Polling refreshes never post the drawer event, so repeated polls do not reopen the
        // drawer.
        if (!isPolling && contractResponse.legs != null) {
            val application = ViaRiderApplication.getInstance2()
            application.eventBus.post(
                DrawerVisibilityEvent(
                    true,
                    contractResponse.legs
                )
            )
        }

        // Zooming follows only the loads that showed a spinner, so background polls do not move
        // the camera.
        if (shouldShowLoading) {
            zoomOnRouteAfterLoading()
        }
    } catch (e: CancellationException) {
        // Progress is cleared before rethrowing, because the final progress call below is skipped
        // on this path.
        legacyProgressObserver?.onChanged(false)
        throw e
    } catch (e: Exception) {
        ExceptionHandlerWrapper.getInstance().logException(e)
        // An error replaces the state only on the first visible load. A failed polling refresh, or
        // any failure after a Success, is only logged and the last route stays on screen.
        if (!isPolling && rawTripRouteState.value !is ViewState.Success<*>) {
            rawTripRouteState.emit(ViewState.ErrorState(e))
            legacyErrorObserver?.onChanged(e)
        }
    }
    // Reached after success or a handled error, so the legacy spinner is hidden in both cases.
    legacyProgressObserver?.onChanged(false)
}
