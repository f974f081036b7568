package via.rider.activities.multileg

import kotlinx.coroutines.flow.StateFlow
import via.rider.features.upcomingrides.entities.UpcomingRidesListItem

/**
 * What the upcoming ride details dialog needs from the trip details screen: it reports that it is
 * shown, and it closes once a ride is in progress or a cancellation is running.
 */
interface TripDetailsInteractor {
    /** The details of [bannerItem] are on screen. */
    fun onUpcomingRideDialogShown(bannerItem: UpcomingRidesListItem.UpcomingRideItem)

    /** True while the rider has a ride in progress. */
    fun rideInProgressFlow(): StateFlow<Boolean>

    /** The dialog closed because a ride is in progress. */
    fun onRideInProgress()

    /** True while a ride cancellation is being processed. */
    fun cancellingRideFlow(): StateFlow<Boolean>
}
