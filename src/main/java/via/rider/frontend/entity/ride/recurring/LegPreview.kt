/*
 * Holds one leg of a recurring ride preview as read from JSON, with snake_case keys mapped onto
 * Kotlin properties. The raw `type` string drives most of the derived checks. Some checks compare
 * it directly with a `MultiLegType` constant's `type` value; others resolve it through
 * `MultiLegType.fromType`. Every derived member carries `@JsonIgnore`, so only the constructor
 * fields take part in JSON mapping.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

import via.rider.activities.multileg.MultiLegType
import via.rider.features.intermodal.model.MultiLegTypeProvider
import via.rider.features.proposal.model.LegLabel
import via.rider.frontend.entity.directions.AlternativeLine
import via.rider.frontend.entity.directions.LegAdditionalProperties
import via.rider.frontend.entity.directions.LegStop
import via.rider.frontend.entity.location.ViaLatLng

/**
 * Every property is nullable and defaults to null. Some JSON keys differ from the Kotlin names,
 * for example `alternative_legs` maps to `alternativeLines`.
 */
data class LegPreview(
    @JsonProperty("type") val type: String? = null,
    @JsonProperty("labels") val labels: List<String>? = null,
    @JsonProperty("duration") val duration: Int? = null,
    @JsonProperty("line_icon_url") val lineIconUrl: String? = null,
    @JsonProperty("line_id") val lineId: String? = null,
    @JsonProperty("line_name") val lineName: String? = null,
    @JsonProperty("line_color") val lineColor: String? = null,
    @JsonProperty("stops") val stops: List<LegStop>? = null,
    @JsonProperty("alternative_legs") val alternativeLines: List<AlternativeLine>? = null,
    @JsonProperty("polyline") val polyline: List<ViaLatLng>? = null,
    @JsonProperty("service_name") val serviceName: String? = null,
    @JsonProperty("service_icon_url") val serviceIconUrl: String? = null,
    @JsonProperty("proposal_options_id") val proposalOptionsId: String? = null,
    @JsonProperty("tags") val tags: List<String>? = null,
    @JsonProperty("gtfs_trip_id") val gtfsTripId: String? = null,
    @JsonProperty("additional_properties") val additionalProperties: LegAdditionalProperties? = null,
    @JsonProperty("origin_station_code") val originStationCode: String? = null,
    @JsonProperty("origin_station_number") val originStationNumber: String? = null,
    @JsonProperty("destination_station_code") val destinationStationCode: String? = null,
    @JsonProperty("destination_station_number") val destinationStationNumber: String? = null
) : Serializable, MultiLegTypeProvider {

    /**
     * Recomputed from `type` on every read rather than stored, so it always matches the current
     * `type`.
     */
    @get:JsonIgnore
    override val multiLegType: MultiLegType? get() {
        return MultiLegType.fromType(type)
    }

    val isValid: Boolean
        /**
         * False when `type` is null or empty; no other field is checked.
         */
        @JsonIgnore get() = !type.isNullOrEmpty()

    @JsonIgnore
    fun isBusType(): Boolean {
        // Compares the raw string with the constant's `type`, not with the result of `fromType`.
        return MultiLegType.BUS.type == type
    }

    @JsonIgnore
    fun isPublicTransport(): Boolean {
        // When `fromType` returns null, the elvis operator turns the result into false.
        return MultiLegType.fromType(type)?.isPublicTransit ?: false
    }

    @JsonIgnore
    fun isShortConnection(): Boolean {
        // A null label list yields false through the fallback return. A list yields true if any
        // entry resolves to `SHORT_CONNECTION`, for example ["x", short-connection value] gives
        // true.
        labels?.let { labelList ->
            return if (labelList.isEmpty()) false else labelList.any { LegLabel.fromValue(it) == LegLabel.SHORT_CONNECTION }
        }
        return false
    }

    @JsonIgnore
    fun isSubwayType(): Boolean {
        return MultiLegType.SUBWAY.type == type
    }

    @JsonIgnore
    fun isThirdPartyType(): Boolean {
        return MultiLegType.THIRD_PARTY.type == type
    }

    val isTrackable: Boolean
        /**
         * A missing `additionalProperties` or a null `trackable` counts as not trackable.
         */
        @JsonIgnore
        get() = additionalProperties?.trackable == true

    @JsonIgnore
    fun isTrainType(): Boolean {
        // Four train kinds count as a train; a match on any one of them returns true.
        return listOf(
            MultiLegType.TRAIN,
            MultiLegType.LONG_DISTANCE_TRAIN,
            MultiLegType.HIGH_SPEED_TRAIN,
            MultiLegType.COMMUTER_TRAIN
        )
            .any { it.type == type }
    }

    @JsonIgnore
    fun isTramType(): Boolean {
        return MultiLegType.TRAM.type == type
    }

    @JsonIgnore
    fun isViaType(): Boolean {
        return MultiLegType.VIA.type == type
    }

    @JsonIgnore
    fun isWalkingType(): Boolean {
        return MultiLegType.WALKING.type == type
    }
}
