/*
 * Holds one point-of-interest record that Jackson builds from JSON and writes back to JSON. Each
 * property is tied to a snake_case key twice: once on the constructor parameter for reading and
 * once on the getter for writing, so both directions use the same key. Every property is nullable,
 * so a key absent from the input becomes null instead of stopping construction.
 */
package via.rider.frontend.entity.pois

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Name, address and description are string-to-string maps rather than single strings, so callers
 * pick an entry themselves. The two related-object lists hold PoiObject values, so records can
 * nest. display_on_map is kept as text, while is_suggested_in_search is a Boolean.
 */
data class PoiObjectData @JsonCreator constructor(
    @JsonProperty("uuid") @get:JsonProperty("uuid") val objectUUID: String?,
    @JsonProperty("object_type_uuid") @get:JsonProperty("object_type_uuid") val objectTypeUUID: String?,
    @JsonProperty("object_type_name") @get:JsonProperty("object_type_name") val objectTypeName: String?,
    @JsonProperty("name") @get:JsonProperty("name") val objectName: Map<String, String>?,
    @JsonProperty("geo_position") @get:JsonProperty("geo_position") val geoPosition: PoiGeoPosition?,
    @JsonProperty("status") @get:JsonProperty("status") val status: String?,
    @JsonProperty("hub_type") @get:JsonProperty("hub_type") val hubType: String?,
    @JsonProperty("display_on_map") @get:JsonProperty("display_on_map") val displayOnMap: String?,
    @JsonProperty("is_suggested_in_search") @get:JsonProperty("is_suggested_in_search") val isSuggestedInSearch: Boolean?,
    @JsonProperty("related_objects_geo_circle") @get:JsonProperty("related_objects_geo_circle")
    val poiRelatedObjectGeoCircle: PoiRelatedObjectsGeoCircle?,
    @JsonProperty("color_data") @get:JsonProperty("color_data") val colorData: PoiColorData?,
    @JsonProperty("subservice") @get:JsonProperty("subservice") val poiObjectSubservice: String?,
    @JsonProperty("extra_data") @get:JsonProperty("extra_data") val poiExtraData: PoiExtraData?,
    @JsonProperty("address") @get:JsonProperty("address") val poiAddress: Map<String, String>?,
    @JsonProperty("description") @get:JsonProperty("description") val poiDescription: Map<String, String>?,
    @JsonProperty("related_snapped_geo_objects") @get:JsonProperty("related_snapped_geo_objects") val poiRelatedSnappedGeoObjects: List<PoiObject>?,
    @JsonProperty("related_non_snapped_geo_objects") @get:JsonProperty("related_non_snapped_geo_objects") val poiRelatedNotSnappedGeoObjects: List<PoiObject>?,
    @JsonProperty("data_source") @get:JsonProperty("data_source") val poiDataSource: String?,
    @JsonProperty("external_id") @get:JsonProperty("external_id") val poiExternalId: String?
)
