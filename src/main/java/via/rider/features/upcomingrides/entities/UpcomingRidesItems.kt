/*
 * Upcoming ride items together with an optional active intermodal ride, which may be null.
 */
package via.rider.features.upcomingrides.entities

data class UpcomingRidesItems(
    val upcomingRides: List<UpcomingRidesListItem.UpcomingRideItem>,
    val activeIntermodalRide: UpcomingRidesListItem.UpcomingIntermodalRideItem?
)
