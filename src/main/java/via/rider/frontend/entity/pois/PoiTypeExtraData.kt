/*
 * Carries nullable display settings for a point-of-interest type, read from snake_case JSON keys
 * through the annotated constructor and written back under the same keys by the getters.
 */
package via.rider.frontend.entity.pois

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class PoiTypeExtraData @JsonCreator constructor(
    @param:JsonProperty("rider_android_app_icon_name") @get:JsonProperty("rider_android_app_icon_name") val icon: String?,
    @param:JsonProperty("rider_android_app_search_icon_name") @get:JsonProperty("rider_android_app_search_icon_name") val searchIcon: String?,
    @param:JsonProperty("hub_icon") @get:JsonProperty("hub_icon") val hubIcon: String?,
    @param:JsonProperty("hub_icon_selected") @get:JsonProperty("hub_icon_selected") val hubIconSelected: String?,
    @param:JsonProperty("riderapp_default_view_type") @get:JsonProperty("riderapp_default_view_type") val defaultViewType: String?,
    @param:JsonProperty("riderapp_maximum_zoom") @get:JsonProperty("riderapp_maximum_zoom") val maxZoom: Float?,
    @param:JsonProperty("riderapp_minimum_zoom") @get:JsonProperty("riderapp_minimum_zoom") val minZoom: Float?
) {
}
