/*
 * Builds the analytics event sent when trip details banners are shown, tagged with analytics
 * consent. The init block gathers proposal and ride ids from the visible banners and stores them,
 * with the banner count, as string parameters.
 */
package via.rider.features.upcomingrides.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.upcomingrides.entities.UpcomingRidesBannerVisible
import via.rider.features.upcomingrides.entities.UpcomingRidesListItem.UpcomingIntermodalRideItem
import via.rider.features.upcomingrides.entities.UpcomingRidesListItem.UpcomingRideItem
import via.sdk.consentmanager.ConsentType

internal class TripDetailsBannerImpressionEvent(
    bannerState: UpcomingRidesBannerVisible,
) : BaseAnalyticsEvent(
    setOf(ConsentType.ANALYTICS)
) {

    override val name: String
        get() = "trip_details_banner_impression"

    init {
        val upcomingIntermodalRides =
            bannerState.bannerItems.filterIsInstance<UpcomingIntermodalRideItem>()
        val upcomingRides = bannerState.bannerItems.filterIsInstance<UpcomingRideItem>()
        // Intermodal ids come first and single-ride ids after them, whatever their order in
        // bannerItems. joinNonEmpty turns each combined list into one string.
        val proposalsUuids = (upcomingIntermodalRides.map { it.proposalId } +
            upcomingRides.map { it.proposalId }).joinNonEmpty()
        val rideIds = (upcomingIntermodalRides.map { it.rideId } +
            upcomingRides.map { it.rideId }).joinNonEmpty()
        // Counts every banner item, including any of neither type, whose ids are not collected
        // above.
        val numberOfTripDetailsBanners = bannerState.bannerItems.size.toString()

        parameters["number_of_trip_details_banners"] = numberOfTripDetailsBanners
        parameters["proposals_uuids"] = proposalsUuids
        parameters["ride_ids"] = rideIds
    }

    private companion object
}
