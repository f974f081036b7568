/*
 * Describes how one place type is shown on the map, read from and written to JSON by Jackson. Each
 * property is tied to one snake_case key for reading and writing.
 */
package via.rider.features.poi.entity

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class PlaceTypeConfiguration @JsonCreator constructor(
    @JsonProperty("poi_type_id") @get:JsonProperty("poi_type_id") val typeId: String,
    @JsonProperty("poi_icon_id") @get:JsonProperty("poi_icon_id") val iconId: String,
    @JsonProperty("poi_icon_outline_id") @get:JsonProperty("poi_icon_outline_id") val outlineIconId: String,
    @JsonProperty("riderapp_minimum_zoom") @get:JsonProperty("riderapp_minimum_zoom") val zoomLevelMin: Float?,
    @JsonProperty("riderapp_maximum_zoom") @get:JsonProperty("riderapp_maximum_zoom") val zoomLevelMax: Float,
    @JsonProperty("riderapp_view_type") @get:JsonProperty("riderapp_view_type") val viewType: ViewType,
    @JsonProperty("display_name") @get:JsonProperty("display_name") val displayName : String,

    @JsonProperty("hub_icon") @get:JsonProperty("hub_icon") val hubIcon : String?,
    @JsonProperty("hub_icon_selected") @get:JsonProperty("hub_icon_selected") val hubIconSelected : String?,
    @JsonProperty("icon_key") @get:JsonProperty("icon_key") val iconKey : String? = null,
    @JsonProperty("status") @get:JsonProperty("status") val status: String? = null,
    @JsonProperty("priority") @get:JsonProperty("priority") val priority: Float? = null,
    @JsonProperty("customer_relevancy") @get:JsonProperty("customer_relevancy") val customerRelevancy: Long? = null
)
