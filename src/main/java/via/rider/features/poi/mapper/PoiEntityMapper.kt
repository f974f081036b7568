/*
 * Converts a server PoiObject into a PoiEntity for local use, throwing MapperException when the
 * object data or any coordinate is missing. The place type configuration is looked up in the
 * caller's map by the object's type name, and a missing key leaves it null instead of failing.
 */
package via.rider.features.poi.mapper

import via.rider.exception.MapperException
import via.rider.features.poi.entity.PlaceTypeConfiguration
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.location.poi.PoiType
import via.rider.frontend.entity.location.poi.StationAccessibilityStatus
import via.rider.frontend.entity.pois.PoiObject
import via.rider.repository.entities.PoiEntity

object PoiEntityMapper {

    fun toPoiEntity(
        entity: PoiObject,
        placeTypesMap: Map<String, PlaceTypeConfiguration>
    ): PoiEntity {
        // Without object data nothing can be mapped, so the whole object is rejected rather than
        // producing an empty entity.
        val objectData = entity.objectData ?: throw MapperException(
            "Could not map PoiObject to PoiEntity"
        )
        val geoPosition = objectData.geoPosition
        val lat = geoPosition?.lat
        val lng = geoPosition?.lon
        // Latitude and longitude are read through a nullable geoPosition, so all three must be
        // present; one absent coordinate rejects the object instead of defaulting to zero.
        if (geoPosition == null || lat == null || lng == null) {
            throw MapperException("Could not map PoiObject to PoiEntity as geoPosition is missing")
        }
        val latLng = ViaLatLng(lat, lng)

        // Multi-valued fields use only their first value. The address slot is null for a blank
        // first address, while the description slot prefers a non-blank address and otherwise
        // falls back to the first description. For example, address [" "] with description ["Main
        // gate"] gives a null address and the description "Main gate".
        return PoiEntity(
            objectData.objectName?.values?.firstOrNull(),
            latLng.lat,
            latLng.lng,
            objectData.poiAddress?.values?.firstOrNull()?.takeIf { it.isNotBlank() },
            objectData.hubType,
            objectData.poiAddress?.values?.firstOrNull().takeIf { it?.isNotBlank() == true } ?: objectData.poiDescription?.values?.firstOrNull(),
            PoiType.NONE,
            objectData.objectUUID,
            placeTypesMap[objectData.objectTypeName],
            false,
            true,
            false,
            true,
            objectData.poiExtraData?.linkTitle,
            objectData.poiExtraData?.linkUrl,
            objectData.colorData?.primaryColor,
            objectData.colorData?.secondaryColor,
            null,
            null,
            35L,
            objectData.poiExtraData?.wheelchairBoarding?.status
                ?: StationAccessibilityStatus.UNKNOWN,
            objectData.poiExtraData?.wheelchairBoarding?.description,
            objectData.poiExtraData?.wheelchairBoarding?.url,
            objectData.poiExternalId
        )
    }
}
