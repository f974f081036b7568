/*
 * Carries driver, vehicle and phone details; being Serializable, it serializes whole only if
 * RideSupplier does too. Most text fields default to null.
 */
package via.rider.features.trip_details.model

import java.io.Serializable
import via.rider.frontend.entity.ride.RideSupplier

data class DriverDetailsUiModel(
    val driverName: String? = null,
    val driverImage: String? = null,
    val carModel: String? = null,
    val vehicleNumber: String? = null,
    val plateNumber: String? = null,
    val isPhoneNumberMasked: Boolean,
    val phoneNumber: String?,
    val rideSupplier: RideSupplier?,
) : Serializable
