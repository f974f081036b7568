/*
 * A banner state that carries the list items to show while the banner is visible.
 */
package via.rider.features.upcomingrides.entities

data class UpcomingRidesBannerVisible(
    val bannerItems: List<UpcomingRidesListItem>
) : UpcomingRidesBannerState
