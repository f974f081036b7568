/*
 * Serializable data holder for what the trip notification shows: ride status, addresses, ETA text
 * and timestamp, driver details, QR flag, visual id and progress. Only text is required. Every
 * other field defaults to null or false.
 */
package via.rider.features.live_activity.ui

import java.io.Serializable
import via.rider.features.live_activity.data.TripPushNotificationRideStatus
import via.rider.features.trip_details.model.DriverDetailsUiModel
import via.rider.frontend.entity.ride.RideStatus

data class TripDetailsNotificationUIModel(
    val pushNotificationRideStatus: TripPushNotificationRideStatus? = null,
    val status: RideStatus? = null,
    val pickupAddress: String? = null,
    val dropoffAddress: String? = null,
    val eta: String? = null,
    val title: String? = null,
    val text: String,
    val etaTs: Double? = null,
    val driverDetailsUiModel: DriverDetailsUiModel? = null,
    val showQr: Boolean = false,
    val visualId: String? = null,
    val rideProgress: Float? = null,
    val riderId: String? = null
) : Serializable
