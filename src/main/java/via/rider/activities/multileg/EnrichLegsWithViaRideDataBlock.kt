/*
 * Copies a trip route and enriches, through the route mapper, the via legs that belong to the
 * current ride. The copy takes its ride status from the current ride, and its ride id too, keeping
 * the route's own id when the current ride's is null.
 */
package via.rider.activities.multileg

import via.rider.features.trip_details.mapper.TripRouteMapper
import via.rider.features.trip_details.model.TripRouteLegUIModel
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.features.trip_details.model.TripRouteViaLegUIModel
import via.rider.frontend.entity.ride.RideDetails
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.ride.RideSupplier

/**
 * Enriches via leg UI models with data from the current ride if related to the current ride.
 */
private suspend fun TripDetailsViewModel.enrichLegsWithViaRideDataBlock(
    tripRouteUIModel: TripRouteUIModel,
    currentRideDetails: RideDetails,
    rideStatus: RideStatus?,
    rideSupplier: RideSupplier
) = tripRouteUIModel.copy(
    legs = tripRouteUIModel.legs.map { leg ->
        if (leg is TripRouteViaLegUIModel && (currentRideDetails.rideId == leg.rideId || leg.rideId == null)) {
            // A leg qualifies when its ride id equals the current ride's or is null: with current
            // ride 7, legs with ids 7 and null are enriched, while a leg with id 9 and all non-via
            // legs pass through unchanged.
            tripRouteMapper.enrichViaLegWithHeartbeatInfo(
                viaLegUIModel = leg,
                currentRideDetails = currentRideDetails,
                rideStatus = rideStatus,
                rideSupplier = rideSupplier
            )
        } else leg
    },
    rideStatus = currentRideDetails.rideStatus,
    rideId = currentRideDetails.rideId ?: tripRouteUIModel.rideId
)
