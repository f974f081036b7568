/*
 * Holds the payload of a ride-details push. Gson fills it by the JSON keys in the annotations, so
 * a missing key leaves its field null.
 */
package via.rider.features.live_activity.data

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys "dropoffAddress" and "dropoffEta" map to camel-cased dropOff properties. Every
 * field is a nullable var with a null default, so any field may be absent. Callers must handle
 * null rideStatus, which falls through to the empty notification content.
 */
internal data class RideDetailsPushMessage(
    @SerializedName("cityId")
    var cityId: Int? = null,

    @SerializedName("driverFirstName")
    var driverFirstName: String? = null,

    @SerializedName("driverImageUrl")
    var driverImageUrl: String? = null,

    @SerializedName("driverLastName")
    var driverLastName: String? = null,

    @SerializedName("dropoffAddress")
    var dropOffAddress: String? = null,

    @SerializedName("dropoffEta")
    var dropOffEta: Double? = null,

    @SerializedName("pickupAddress")
    var pickupAddress: String? = null,

    @SerializedName("pickupEta")
    var pickupEta: Double? = null,

    @SerializedName("rideId")
    var rideId: String? = null,

    @SerializedName("rideStatus")
    var rideStatus: TripPushNotificationRideStatus? = null,

    @SerializedName("riderId")
    var riderId: String? = null,

    @SerializedName("tenantId")
    var tenantId: String? = null,

    @SerializedName("vanQrCode")
    var vanQrCode: String? = null,

    @SerializedName("vehicleNumber")
    var vehicleNumber: String? = null,

    @SerializedName("vehiclePlate")
    var vehiclePlate: String? = null,

    @SerializedName("vehicleType")
    var vehicleType: String? = null,
)
