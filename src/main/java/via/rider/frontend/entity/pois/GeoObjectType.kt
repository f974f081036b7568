package via.rider.frontend.entity.pois

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A POI type with its localized display names and display metadata.
 */
data class GeoObjectType @JsonCreator constructor(
    @JsonProperty("uuid")
    @get:JsonProperty("uuid")
    val uuid: String,

    @JsonProperty("name")
    @get:JsonProperty("name")
    val name: String,

    /**
     * Display names of the POI type, keyed by locale.
     */
    @JsonProperty("display_name")
    @get:JsonProperty("display_name")
    val displayName: Map<String, String?>,

    @JsonProperty("extra_data")
    @get:JsonProperty("extra_data")
    val poiExtraData: PoiTypeExtraData?,

    @JsonProperty("icon_key")
    @get:JsonProperty("icon_key")
    val iconKey: String? = null,

    @JsonProperty("status")
    @get:JsonProperty("status")
    val status: String? = null,

    @JsonProperty("priority")
    @get:JsonProperty("priority")
    val priority: Float? = null,

    @JsonProperty("customer_relevancy")
    @get:JsonProperty("customer_relevancy")
    val customerRelevancy: Long? = null,
)
