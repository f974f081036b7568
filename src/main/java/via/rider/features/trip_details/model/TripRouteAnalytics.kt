package via.rider.features.trip_details.model

/**
 * Trip type reported with the itinerary impression: the mode of the route's non-walking legs.
 */
fun analyticsTripType(tripRoute: TripRouteUIModel): String {
    val hasVia = tripRoute.legs.any { it is TripRouteViaLegUIModel }
    val hasTransit = tripRoute.legs.any { it is TripRoutePublicTransportLegUIModel }
    return when {
        hasVia && hasTransit -> "intermodal"
        hasTransit -> "public_transport"
        else -> "via"
    }
}
