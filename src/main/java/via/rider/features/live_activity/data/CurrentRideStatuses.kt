/*
 * Pairs one ride id with a mutable set of its push statuses.
 */
package via.rider.features.live_activity.data

internal data class CurrentRideStatuses(
    val rideId: String,
    val rideStatuses: MutableSet<TripPushNotificationRideStatus>,
)
