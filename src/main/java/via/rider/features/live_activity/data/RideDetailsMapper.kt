/*
 * Turns a ride-details push message into the models that drive a trip notification.
 * toTripDetailsNotificationUiModel is the entry point: it asks toNotificationContent for a title,
 * ETA line and body chosen by ride status, and asks toDriverDetailsUiModel for the driver card.
 * Pickup and drop-off ETAs arrive as doubles and are shown as clock times through formatEtaTime.
 */
package via.rider.features.live_activity.data

import android.content.Context

import hinwech.neumunster.R

import java.util.Date

import via.rider.ViaRiderApplication
import via.rider.features.common.TimeConverter
import via.rider.features.live_activity.ui.TripDetailsNotificationUIModel
import via.rider.features.trip_details.model.DriverDetailsUiModel
import via.rider.util.DateTimeFormatters

/**
 * Only the non-null name parts are joined with a space. For example, "Ana" with a null last name
 * gives "Ana", and two null parts give an empty string.
 */
internal fun RideDetailsPushMessage.toDriverDetailsUiModel() =
    DriverDetailsUiModel(
        listOfNotNull(driverFirstName, driverLastName).joinToString(" "),
        driverImageUrl,
        vehicleType,
        vehicleNumber,
        vehiclePlate,
        true,
        null,
        null,
    )

/**
 * A null status, or one not listed here, gives an empty title and body with a null ETA.
 */
internal fun RideDetailsPushMessage.toNotificationContent(context: Context, rideStatus: TripPushNotificationRideStatus?): EtaDetails =
    when (rideStatus) {
        // The ETA line exists only when pickupEta is present. Otherwise eta stays null and the
        // notification shows just the title and the meeting point.
        TripPushNotificationRideStatus.WAIT_FOR_RIDE -> EtaDetails(
            context.getString(R.string.android_trip_push_notification_wait_for_pickup),
            pickupEta?.formatEtaTime()?.let { context.getString(R.string.android_trip_push_notification_eta, it) },
            context.getString(R.string.push_notification_meet_at, pickupAddress)
        )

        // The app name comes from the infra module's resources, not from this module's R, and this
        // case has no ETA line.
        TripPushNotificationRideStatus.DROPPEDOFF -> EtaDetails(
            title = context.getString(R.string.liveActivityRateYourRide),
            text = context.getString(R.string.push_notification_thanks_for_riding_with, context.getString(via.rider.infra.R.string.app_name))
        )

        // The ETA slot holds the localized "now" string instead of a formatted time.
        TripPushNotificationRideStatus.DRIVER_IS_HERE -> EtaDetails(
            context.getString(R.string.liveActivityYourRideIsHere),
            context.getString(R.string.now),
            context.getString(R.string.meet_at, pickupAddress)
        )

        // This case uses drop-off data: dropOffEta for the ETA line and dropOffAddress for the
        // destination.
        TripPushNotificationRideStatus.BOARDED -> EtaDetails(
            context.getString(R.string.android_trip_push_notification_riding),
            dropOffEta?.formatEtaTime()?.let { context.getString(R.string.android_trip_push_notification_eta, it) },
            context.getString(R.string.push_notification_to, dropOffAddress),
        )

        TripPushNotificationRideStatus.NOSHOW -> EtaDetails(
            title = context.getString(R.string.liveActivityNoShowTitle),
            text = context.getString(R.string.liveActivityNoShowSubTitle)
        )

        else -> EtaDetails(title = "", text = "")
    }

/**
 * Uses the application singleton rather than a passed Context to build the rider time format.
 * TimeConverter turns the raw value into epoch millis before formatting.
 */
fun Double.formatEtaTime(): String? {
    val application = ViaRiderApplication.getInstance()
    val timeFormat = DateTimeFormatters.createFormat(application, DateTimeFormatters.RiderDateTimeFormat.Time)
    return timeFormat.format(Date(TimeConverter.toMillis(this)))
}

/**
 * The computed EtaDetails fills the eta, title and text slots. The QR code value is reduced to
 * whether one is present.
 */
internal fun RideDetailsPushMessage.toTripDetailsNotificationUiModel(context: Context) =
    toNotificationContent(context, rideStatus).let {
        TripDetailsNotificationUIModel(
            rideStatus,
            null,
            pickupAddress, dropOffAddress,
            it.eta, it.title, it.text,
            when (rideStatus) {
                // The raw ETA is passed on only for the two statuses whose text shows a formatted
                // ETA, and is null for every other status.
                TripPushNotificationRideStatus.WAIT_FOR_RIDE -> pickupEta
                TripPushNotificationRideStatus.BOARDED -> dropOffEta
                else -> null
            },
            toDriverDetailsUiModel(),
            vanQrCode != null,
            rideId,
            null,
            riderId,
        )
    }
