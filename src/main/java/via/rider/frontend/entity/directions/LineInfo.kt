/*
 * Carries one transit line's identifiers, display names, colour, headsign, agency and route.
 * Jackson fills it from snake_case JSON keys through the annotated constructor parameters, and
 * every field is nullable, so an absent key leaves null.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.ride.recurring.BookingTypeEnum

data class LineInfo(
    @param:JsonProperty("line_id") val lineId: String?,
    @param:JsonProperty("color") val color: String?,
    @param:JsonProperty("short_name") val shortName: String?,
    @param:JsonProperty("long_name") val longName: String?,
    @param:JsonProperty("headsign") val headSign: String?,
    @param:JsonProperty("transportation_type") val transportationType: String?,
    @param:JsonProperty("agency_name") val agencyName: String?,
    @param:JsonProperty("agency_url") val agencyUrl: String?,
    @param:JsonProperty("agency_id") val agencyId: String?,
    @param:JsonProperty("route_id") val routeId: String?,
    @param:JsonProperty("additional_properties") val additionalProperties: Companion.AdditionalProperties? = null
) : Serializable {
    companion object {
        /**
         * Nested in the companion object, so it is referenced as
         * LineInfo.Companion.AdditionalProperties; its single booking_types key maps to one
         * BookingTypeEnum value.
         */
        data class AdditionalProperties(
            @param:JsonProperty("booking_types") val bookingType: BookingTypeEnum?
        ) : Serializable
    }
}
