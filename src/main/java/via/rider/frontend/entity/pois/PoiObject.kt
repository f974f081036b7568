package via.rider.frontend.entity.pois

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.pois.enums.POIObjectType

/**
 * POI data together with its object type.
 */
data class PoiObject @JsonCreator constructor(
    /**
     * The type of POI object contained in objectData
     */
    @JsonProperty("object_type")
    @get:JsonProperty("object_type")
    val objectType: POIObjectType,

    @JsonProperty("object_data")
    @get:JsonProperty("object_data")
    val objectData: PoiObjectData?,
)
