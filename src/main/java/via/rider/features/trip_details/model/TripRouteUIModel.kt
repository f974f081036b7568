/*
 * Immutable state for one trip route screen: the ordered legs plus an optional header, banners,
 * call-to-action button and identifiers.
 */
package via.rider.features.trip_details.model

import via.rider.frontend.entity.ride.RideStatus

data class TripRouteUIModel(
    val header: TripRouteHeaderUiModel? = null,
    val legs: List<TripRouteLegUIModel>,
    val ctaButton: TripDetailsButtonUiModel? = null,
    val headerBanner: BannerUiModel? = null,
    val footerBanner: BannerUiModel? = null,
    val proposalUuid: String? = null,
    val rideStatus: RideStatus? = null,
    val isDraggable: Boolean = false,
    val rideId: Long? = null,
    val tripId: String? = null,
    /** The pickup-time disclaimer shown above the legs of an intermodal trip. */
    val intermodalBanner: BannerUiModel? = null
)
