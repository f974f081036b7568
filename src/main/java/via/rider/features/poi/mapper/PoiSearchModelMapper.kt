/*
 * Builds a POISearchModel for search results and is stricter than the other mappers. It rejects a
 * missing data block, a null title, a null type name, incomplete coordinates and a type absent
 * from allPoiTypes. These are checked in that order, so the first failure decides the message. The
 * icon is always requested in outline style.
 */
package via.rider.features.poi.mapper

import via.rider.ViaRiderApplication
import via.rider.exception.MapperException
import via.rider.features.poi.entity.PlaceTypeConfiguration
import via.rider.features.poi.model.POISearchModel
import via.rider.features.poi.repository.HubType
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.pois.PoiObject

object PoiSearchModelMapper {
    @Throws(MapperException::class)
    fun toSearchModel(
        allPoiTypes: Map<String, PlaceTypeConfiguration>,
        entity: PoiObject,
        isLocationCategoriesEnabled: Boolean
    ): POISearchModel {
        val objectData = entity.objectData
            ?: throw MapperException("Could not map PoiObject to POISearchModel")
        // The title is the first name value. An object whose name list is null or empty cannot
        // appear in search.
        val title = objectData.objectName?.values?.firstOrNull()
            ?: throw MapperException("Could not map PoiObject to POISearchModel as title is null")
        val objectTypeName = objectData.objectTypeName
            ?: throw MapperException("Could not map PoiObject to POISearchModel as type is null")
        val geoPosition = objectData.geoPosition
        val lat = geoPosition?.lat
        val lng = geoPosition?.lon
        if (geoPosition == null || lat == null || lng == null) {
            throw MapperException("Could not map PoiObject to POISearchModel as geoPosition is missing")
        }
        // The message includes both the offending type name and all known keys.
        val placeTypeConfig = allPoiTypes[objectTypeName]
            ?: throw MapperException("Could not map PoiObject to POISearchModel. objectTypeName is $objectTypeName but allPoiTypes only contains ${allPoiTypes.keys.joinToString(", ")}")

        val context = ViaRiderApplication.getInstance2()
        val isHub = objectData.hubType == HubType.HUB.serverName
        // Computed but not used; the model below resolves its logo separately
        val logoResId = when {
                isHub -> {
                    HubIconResolver.getHubIconResId(context!!, placeTypeConfig, false)
                }
                else -> 0
            }.takeIf { it != 0 }
                ?: PoiIconResolver.getPoiIconResId(
                    context = context!!,
                    poiType = placeTypeConfig,
                    iconType = PoiIconType.Outline,
                    isLocationCategoriesEnabled = isLocationCategoriesEnabled
                )

        // The place type passed on is the same non-null type name used for the configuration
        // lookup.
        return POISearchModel(
            uuid = objectData.objectUUID,
            title = title,
            latLng = ViaLatLng(lat, lng),
            poiPlaceType = objectData.objectTypeName,
            iconResource = PoiIconResolver.getPoiIconResId(
                context = context!!,
                poiType = placeTypeConfig,
                iconType = PoiIconType.Outline,
                isLocationCategoriesEnabled = isLocationCategoriesEnabled
            ),
            address = objectData.poiAddress?.values?.firstOrNull().takeIf { it?.isNotBlank() == true },
        )
    }
}
