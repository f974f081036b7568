/*
 * Extension helpers that read a route's leg list, counting legs by kind and finding the leg whose
 * ride id equals the route's own rideId.
 */
package via.rider.features.trip_details.model

import via.rider.features.intermodal.model.IntermodalLeg
import via.rider.features.intermodal.model.IntermodalLegMapper

fun TripRouteUIModel.countIntermodalLegs(): Int =
    IntermodalLegMapper.mapLegs(this.legs.filterIsInstance<IntermodalLeg>()).size
fun TripRouteUIModel.countTransitLegs(): Int =
    this.legs.count { it is TripRouteViaLegUIModel }

// First tracked trip id of the first trackable public-transport leg that has any.
fun TripRouteUIModel.getFirstStepText(): String? =
    this.legs.filterIsInstance<TripRoutePublicTransportLegUIModel>().firstOrNull {
        it.isTrackable && !it.trackedTripIds.isNullOrEmpty()
    }?.trackedTripIds?.firstOrNull()

/**
 * Returns a 1-based position among via legs. indexOfFirst gives -1 when nothing matches, so 0
 * means not found; a match at index 2 returns 3.
 */
fun TripRouteUIModel.findTransitLegPosition(): Int =
    this.legs.filterIsInstance<TripRouteViaLegUIModel>().indexOfFirst { it.rideId == this.rideId } + 1

/**
 * Same 1-based result, but the position counts every intermodal leg, not only via legs.
 */
fun TripRouteUIModel.findIntermodalLegPosition(): Int =
    this.legs.filterIsInstance<IntermodalLeg>().indexOfFirst { it is TripRouteViaLegUIModel && it.rideId == this.rideId } + 1
