package via.rider.features.upcomingrides.entities

/** What the upcoming rides banner shows: [UpcomingRidesBannerVisible] items, or nothing. */
interface UpcomingRidesBannerState

object UpcomingRidesBannerHidden : UpcomingRidesBannerState

object UpcomingRidesBannerDefaults {
    val initialValue: UpcomingRidesBannerState = UpcomingRidesBannerHidden
}
