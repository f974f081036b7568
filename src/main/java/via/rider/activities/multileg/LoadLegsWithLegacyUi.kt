/*
 * Loads the trip route through the legacy multi-leg use case and returns whatever its execute
 * returns. Params takes its arguments by position, so their order here must match its constructor.
 */
package via.rider.activities.multileg

import android.content.Context
import via.rider.activities.multileg.usecase.GetTripRouteDetailsFromLegacyMultiLegApi
import via.rider.features.trip_details.model.PickupTimeConfig
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.ride.recurring.RecurringType
import via.rider.frontend.request.LegsDetailsFlowType

private suspend fun TripDetailsViewModel.loadLegsWithLegacyUi(
    showImLateOption: Boolean,
    context: Context,
    proposalId: String?,
    proposalType: String,
    recurringRideType: RecurringType?,
    rideStatus: RideStatus?,
    requestLiveEta: Boolean,
    passengersCount: Int?,
    legsDetailsFlowType: LegsDetailsFlowType?,
    proposalPrice: String,
    pickupTimeConfig: PickupTimeConfig,
) = legacyRouteUseCase.execute(
    GetTripRouteDetailsFromLegacyMultiLegApi.Params(
        context,
        proposalId,
        proposalType,
        recurringRideType,
        rideStatus,
        requestLiveEta,
        passengersCount,
        legsDetailsFlowType,
        takeIf { showImLateOption }?.let { {
            // This callback exists only when showImLateOption is true; otherwise null is passed.
            // When invoked, it sets loadingState to true.
            loadingState.value = true
        } },
        proposalPrice,
        pickupTimeConfig,
    )
)
