/*
 * Builds a lightweight PoiTextMarker from a PoiObject, carrying its UUID, position, first name
 * value and color data. Objects lacking data or either coordinate are rejected with
 * MapperException.
 */
package via.rider.features.poi.mapper

import via.rider.exception.MapperException
import via.rider.features.map.models.PoiTextMarker
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.pois.PoiObject

object PoiIdentifiableMapper {

    @Throws(MapperException::class)
    fun toIdentifiableModel(entity: PoiObject): PoiTextMarker {
        val objectData = entity.objectData ?: throw MapperException(
            "Could not map PoiObject to IdentifiableMapElementModel"
        )
        val geoPosition = objectData.geoPosition
        val lat = geoPosition?.lat
        val lng = geoPosition?.lon
        if (geoPosition == null || lat == null || lng == null) {
            throw MapperException("Could not map PoiObject to IdentifiableMapElementModel as geoPosition is missing")
        }

        // The marker id is derived only from the object UUID through PoiTextMarker.describe, while
        // the name may be null when the object has no name values.
        return PoiTextMarker(
            id = PoiTextMarker.describe(objectData.objectUUID),
            uuid = objectData.objectUUID,
            latLng = ViaLatLng(lat, lng),
            name = objectData.objectName?.values?.firstOrNull(),
            colorData = objectData.colorData,
        )
    }

}
