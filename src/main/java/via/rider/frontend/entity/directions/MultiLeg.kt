/*
 * Models one leg of a multi-leg trip, filled by Jackson from snake_case JSON properties, and
 * exposes it to intermodal code through IntermodalLeg and IntermodalItem. Raw fields are kept as
 * received, and typed views are derived from them: the status enum, the leg type, the
 * short-connection and trackable flags, and a filtered list of alternative lines. The getters
 * marked JsonIgnore are left out of serialization, so only the raw fields round-trip.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.activities.multileg.MultiLegType
import via.rider.features.intermodal.model.IntermodalItem
import via.rider.features.intermodal.model.IntermodalLeg
import via.rider.features.proposal.model.LegLabel
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.RideStatus

data class MultiLeg(
    @JsonProperty("ride_id") val rideId: Long? = null,
    @JsonProperty("ride_status") val legRideStatus: String? = null,
    @JsonProperty("type") val type: String? = null,
    @JsonProperty("labels") val labels : List<String>? = null,
    @JsonProperty("pickup_title") val pickupTitle: String? = null,
    @JsonProperty("pickup_time") val pickupTime: TimeAndZone? = null,
    @JsonProperty("dropoff_title") val dropoffTitle: String? = null,
    @JsonProperty("dropoff_time") val dropoffTime: TimeAndZone? = null,
    @JsonProperty("price_str") val priceStr: String? = null,
    @JsonProperty("line_icon_url") val lineIconUrl: String? = null,
    @JsonProperty("service_icon_url") val serviceIconUrl: String? = null,
    @JsonProperty("line_name") val lineName: String? = null,
    @JsonProperty("line_color") val lineColor: String? = null,
    @JsonProperty("destination_title") val destinationTitle: String? = null,
    @JsonProperty("pickup_description") val pickupDescription: String? = null,
    @JsonProperty("leg_description") val legDescription: String? = null,
    @JsonProperty("final_destination") val finalDestination: String? = null,
    @JsonProperty("service_name") val serviceName: String? = null,
    @JsonProperty("leg_instructions") val legInstructions: String? = null,
    @JsonProperty("leg_sec_instructions") val legSecInstructions: String? = null,
    @JsonProperty("is_current") val isCurrent: Boolean? = null,
    @JsonProperty("stops") val stops: List<LegStop>?,
    @JsonProperty("alternative_legs") val alternativeLines: List<AlternativeLine>?,
    @JsonProperty("polyline") val polyline: List<ViaLatLng>?,
    @JsonProperty("vehicle_live_data") val liveVehicleData: List<LiveVehicleData>?,
    @JsonProperty("pickup_latlng") val pickupLatLng: ViaLatLng?,
    @JsonProperty("dropoff_latlng") val dropoffLatLng: ViaLatLng?,
    @JsonProperty("dropoff_description") val dropoffDescription: String?,
    @JsonProperty("walking_parameters") val walkingParameters: WalkingParameters? = null,
    @JsonProperty("pickup_window") val pickupWindow: PickupWindow? = null,
    @JsonProperty("additional_properties") val additionalProperties: LegAdditionalProperties? = null,
    @JsonProperty("gtfs_trip_id") val gtfsTripId: String? = null,
    @JsonProperty("pickup_station") val pickupStation: LegStation? = null,
    @JsonProperty("dropoff_station") val dropoffStation: LegStation? = null
) : IntermodalLeg, IntermodalItem {
    // Parsed once, when the object is constructed. A null string gives null, but
    // RideStatus.valueOf throws IllegalArgumentException for any string that is not exactly a
    // constant name, so an unknown status makes construction fail.
    val rideStatus: RideStatus? = legRideStatus?.let { RideStatus.valueOf(it) }

    @get:JsonIgnore
    override val legStatus: RideStatus?
        get() = rideStatus

    // Keeps alternatives whose planned departure is strictly later than this leg's pickup
    // timestamp, earliest first, and returns an empty list when there are no alternatives. A
    // missing value counts as 0. For example, with no pickup time, an alternative departing at 5
    // is kept, while one with no departure is dropped because 0 > 0 is false.
    @JsonIgnore
    fun getAlternativeLinesAfterPickupTime(): List<AlternativeLine> =
        alternativeLines
            ?.filter { line ->
                (line.trip?.plannedDepartureTs ?: 0L) > (pickupTime?.timestamp ?: 0L)
            }
            ?.sortedBy { it.trip?.plannedDepartureTs }
            ?: emptyList()

    @get:JsonIgnore
    override val multiLegType: MultiLegType?
        get() {
            // Computed on every access. What a null or unrecognised type yields is decided by
            // MultiLegType.fromValue.
            return MultiLegType.fromValue(type)
        }

    @get:JsonIgnore
    val isShortConnection: Boolean
        get() {
            labels?.let {
                if (labels.isNotEmpty()) {
                    for (l in labels) {
                        // Returns true on the first label that maps to SHORT_CONNECTION. Null
                        // labels, empty labels, or labels with no match fall through to false.
                        if (LegLabel.fromValue(l) == LegLabel.SHORT_CONNECTION)
                            return true
                    }
                }
            }
            return false
        }

    @get:JsonIgnore
    val isTrackable: Boolean
        get() {
            additionalProperties?.let {
                // Only an explicit true counts. A null trackable value or absent additional
                // properties both give false.
                return it.trackable == true
            }
            return false
        }
}
