/*
 * Holds one geocoding hit read from JSON, with each property bound to a snake_case key.
 */
package via.rider.frontend.response.geocode

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * placeId, placeType and dataSource are non-nullable, so a payload that leaves them out or sets
 * them to null cannot build the object. The other five fields may be null.
 */
data class GeocodeResult(
    @JsonProperty("place_id")
    val placeId: String,

    @JsonProperty("place_type")
    val placeType: List<String>,

    @JsonProperty("data_source")
    val dataSource: String,

    @JsonProperty("display_text")
    val displayText: String?,

    @JsonProperty("short_name")
    val shortName: String?,

    @JsonProperty("location")
    val location: PlaceLocation?,

    @JsonProperty("distance")
    val distance: Int?,

    @JsonProperty("extra_data")
    val extraData: String?
) {
    // Printed under the short name "Result".
    override fun toString(): String =
        "Result(placeId=$placeId, placeType=$placeType, dataSource=$dataSource, displayText=$displayText, " +
            "shortName=$shortName, location=$location, distance=$distance, extraData=$extraData)"
}
