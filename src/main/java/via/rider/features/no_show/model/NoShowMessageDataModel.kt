/*
 * Pairs a ride id with the no-show message text for that ride.
 */
package via.rider.features.no_show.model

internal data class NoShowMessageDataModel(
    val rideId: Long,
    val message: String,
)
