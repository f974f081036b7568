/*
 * Merges the ride capping state and the upcoming ride items into one banner state.
 */
package via.rider.features.upcomingrides.usecase

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import via.rider.features.ride_capping.model.RideCappingBannerState
import via.rider.features.ride_capping.view_model.RideCappingViewModelDelegate
import via.rider.features.upcomingrides.entities.UpcomingRidesBannerHidden
import via.rider.features.upcomingrides.entities.UpcomingRidesBannerState
import via.rider.features.upcomingrides.entities.UpcomingRidesBannerVisible
import via.rider.features.upcomingrides.entities.UpcomingRidesListItem
import via.rider.features.upcomingrides.view_model.UpcomingRideItemsViewModelDelegate

/**
 * The banner items in order: the ride cap banner, the active intermodal ride, then the upcoming
 * rides. With none of them the banner is hidden.
 */
class ObserveUpcomingRidesBannerStateUseCase @Inject constructor(
    private val rideCappingViewModelDelegate: RideCappingViewModelDelegate,
    private val upcomingRideItemsViewModelDelegate: UpcomingRideItemsViewModelDelegate,
) {
    /**
     * combine waits until both flows have emitted once, then emits again on each change of either.
     * A capping state that is not a RideCappingBannerState adds no item, and neither does a null
     * active intermodal ride.
     */
    fun observe(): Flow<UpcomingRidesBannerState> =
        combine(rideCappingViewModelDelegate.state, upcomingRideItemsViewModelDelegate.upcomingRidesItems) { capping, rides ->
            val items = listOfNotNull<UpcomingRidesListItem>(
                (capping as? RideCappingBannerState)?.let { UpcomingRidesListItem.RideCappingItem(it) },
                rides.activeIntermodalRide,
            ) + rides.upcomingRides
            // An empty list maps to Hidden, so Visible always holds at least one item. For
            // example, no cap, no active ride and two upcoming rides give Visible with just those
            // two.
            if (items.isEmpty()) UpcomingRidesBannerHidden else UpcomingRidesBannerVisible(items)
        }
}
