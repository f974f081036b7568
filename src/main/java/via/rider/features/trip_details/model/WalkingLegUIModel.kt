/*
 * Gives the walking leg model a second name; both are one type.
 */
package via.rider.features.trip_details.model

typealias WalkingLegUIModel = TripRouteWalkingLegUIModel
