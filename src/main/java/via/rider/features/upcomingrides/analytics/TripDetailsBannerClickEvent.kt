/*
 * Builds the analytics event sent when a rider taps a trip details banner, tagged with analytics
 * consent. Each public constructor derives the tapped banner's position and the banner count from
 * the visible banner state. It hands them to the private constructor, whose init block writes four
 * string parameters.
 */
package via.rider.features.upcomingrides.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.upcomingrides.entities.UpcomingRidesBannerVisible
import via.rider.features.upcomingrides.entities.UpcomingRidesListItem.UpcomingIntermodalRideItem
import via.rider.features.upcomingrides.entities.UpcomingRidesListItem.UpcomingRideItem
import via.sdk.consentmanager.ConsentType

internal class TripDetailsBannerClickEvent private constructor(
    proposalId: String?,
    rideId: String?,
    bannerPosition: Int,
    totalAvailableBanners: Int
) : BaseAnalyticsEvent(
    setOf(ConsentType.ANALYTICS)
) {

    constructor(
        bannerItem: UpcomingIntermodalRideItem,
        bannerState: UpcomingRidesBannerVisible,
    ) : this(
        bannerItem.proposalId,
        bannerItem.rideId,
        bannerState.bannerItems.indexOf(bannerItem),
        bannerState.bannerItems.size,
    )

    constructor(
        bannerItem: UpcomingRideItem,
        bannerState: UpcomingRidesBannerVisible,
    ) : this(
        bannerItem.proposalId,
        bannerItem.rideId,
        bannerState.bannerItems.indexOf(bannerItem),
        bannerState.bannerItems.size,
    )

    override val name: String
        get() = "trip_details_banner_click"

    init {
        // Position is the zero-based index in bannerItems, and a banner missing from that list
        // gives -1. Example: tapping the second of three banners sends position "1" and total "3".
        parameters["banner_position"] = bannerPosition.toString()
        parameters["total_available_banners"] = totalAvailableBanners.toString()
        // A null id is sent as N/A, so both id keys are always present.
        parameters["proposal_uuid"] = proposalId ?: UNAVAILABLE
        parameters["ride_id"] = rideId ?: UNAVAILABLE
    }

    private companion object {
        // Sent in place of a missing id
        private const val UNAVAILABLE = "N/A"
    }
}
