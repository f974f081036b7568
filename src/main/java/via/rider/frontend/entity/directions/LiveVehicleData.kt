/*
 * Holds live vehicle data for a pickup: the current location, the pickup ETA timestamp, a
 * real-time flag and the ViaLatLng polyline to the pickup, each nullable when its key is absent.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.location.ViaLatLng

data class LiveVehicleData(
    @param:JsonProperty("van_current_location") val vanCurrentLocation: VanCurrentLocation?,
    @param:JsonProperty("pickup_eta_ts") val pickupEtaTimestamp: Long?,
    @param:JsonProperty("is_real_time") val isRealTime: Boolean?,
    @param:JsonProperty("polyline_to_pickup") val polylineToPickup: List<ViaLatLng>?
) : Serializable
