/*
 * Declares what the banner reports back. Each default method is a second name that forwards to an
 * abstract member, so an implementer writes only the abstract members.
 */
package via.rider.features.upcomingrides.view_model

import kotlinx.coroutines.flow.StateFlow
import via.rider.features.ride_capping.model.RideCappingBannerState
import via.rider.features.upcomingrides.entities.UpcomingRidesBannerVisible
import via.rider.features.upcomingrides.entities.UpcomingRidesListItem

/** What the upcoming rides banner and its ride dialog report back. */
interface UpcomingRidesBannerCallbacks {
    /**
     * The pending banner action, or null when there is none; focusEvents returns this same flow.
     */
    val bannerActions: StateFlow<RideBannerAction?>

    fun observeUpcomingRide(rideId: String?): StateFlow<UpcomingRidesListItem.UpcomingRideItem?>

    fun onIntermodalRideClick(bannerItem: UpcomingRidesListItem.UpcomingIntermodalRideItem)

    fun onUpcomingRideClick(bannerItem: UpcomingRidesListItem.UpcomingRideItem)

    fun onRefreshUpcomingRides()

    fun updateRideCappingBanner(bannerState: RideCappingBannerState)

    fun dismissRideCappingBanner(bannerState: RideCappingBannerState)

    fun onBannerStateShown(bannerState: UpcomingRidesBannerVisible)

    fun onHeartbeatMissing()

    /** The banner has scrolled to the item of the pending action, which is then done. */
    fun onFocusScrollFinished()

    /**
     * Returns the bannerActions flow itself, so both names see the same pending action.
     */
    fun focusEvents(): StateFlow<RideBannerAction?> = bannerActions

    fun onBannerShown(bannerState: UpcomingRidesBannerVisible) = onBannerStateShown(bannerState)

    fun onUpcomingRideClicked(item: UpcomingRidesListItem.UpcomingRideItem) = onUpcomingRideClick(item)

    /**
     * Auto-opening a ride takes the same path as a tap, so both have the same effect.
     */
    fun onAutoOpenRide(item: UpcomingRidesListItem.UpcomingRideItem) = onUpcomingRideClick(item)

    fun onUpcomingIntermodalRideClicked(item: UpcomingRidesListItem.UpcomingIntermodalRideItem) = onIntermodalRideClick(item)

    /**
     * Capping items are unwrapped here, so implementers receive only the RideCappingBannerState.
     */
    fun onRideCappingBannerShown(item: UpcomingRidesListItem.RideCappingItem) = updateRideCappingBanner(item.state)

    fun onRideCappingBannerDismissed(item: UpcomingRidesListItem.RideCappingItem) = dismissRideCappingBanner(item.state)

    fun upcomingRideFlow(rideId: String?) = observeUpcomingRide(rideId)

    /**
     * A missing upcoming ride is reported as a missing heartbeat.
     */
    fun onUpcomingRideMissing() = onHeartbeatMissing()
}
