/*
 * Defines the kinds of rows the upcoming rides banner list can hold: a ride-capping row wrapping
 * its banner state, an upcoming ride with its drawable legs, and an intermodal ride. Because the
 * class is sealed, a when expression over it can cover all three kinds without an else branch.
 */
package via.rider.features.upcomingrides.entities

import via.rider.features.ride_capping.model.RideCappingBannerState
import via.rider.features.trip_details.model.TripDetailsRideType
import via.rider.features.trip_details.model.TripRouteLegUIModel

sealed class UpcomingRidesListItem {
    data class RideCappingItem(val state: RideCappingBannerState) : UpcomingRidesListItem()

    data class UpcomingRideItem(
        val title: String,
        val titleAccessibilityDescription: String,
        val rideId: String?,
        val proposalId: String?,
        val legs: List<TripRouteLegUIModel>,
        val rideType: TripDetailsRideType,
        val isInterModalRide: Boolean
    ) : UpcomingRidesListItem()

    /**
     * Unlike UpcomingRideItem, this type requires proposalId and has no legs; passengersCount may
     * be null.
     */
    data class UpcomingIntermodalRideItem(
        val title: String,
        val titleAccessibilityDescription: String,
        val rideId: String?,
        val proposalId: String,
        val imLateAvailable: Boolean,
        val passengersCount: Int?
    ) : UpcomingRidesListItem()
}
