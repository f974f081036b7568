package via.rider.frontend.entity.pois

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.poi.WheelchairBoarding

/**
 * Additional data of a POI: an optional link and wheelchair accessibility.
 */
data class PoiExtraData @JsonCreator constructor(
    /**
     * Title to display for the link.
     */
    @JsonProperty("link_title")
    @get:JsonProperty("link_title")
    val linkTitle: String?,

    @JsonProperty("link_url")
    @get:JsonProperty("link_url")
    val linkUrl: String?,

    /**
     * Wheelchair access information for the POI.
     */
    @JsonProperty("wheelchair_boarding")
    @get:JsonProperty("wheelchair_boarding")
    val wheelchairBoarding: WheelchairBoarding?,
)
