/*
 * Maps a PoiObject to a PlacePoiMarker for the map. Unlike the entity mapper, it requires a type
 * name with a matching PlaceTypeConfiguration. The icon is chosen by a cascade: the registry icon
 * key when categories are enabled, then a hub icon for hubs, then PoiIconResolver with its own
 * defaults. The application context is taken from ViaRiderApplication and asserted non-null only
 * on the steps that use it.
 */
package via.rider.features.poi.mapper

import androidx.annotation.DrawableRes
import com.pelvevan.design_system.icon.IconRegistry
import via.rider.ViaRiderApplication
import via.rider.exception.MapperException
import via.rider.features.map.models.PlacePoiMarker
import via.rider.features.map.models.PoiTargetType
import via.rider.features.poi.entity.PlaceTypeConfiguration
import via.rider.features.poi.repository.HubType
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.pois.PoiObject

object PoiMapElementMapper {

    fun toMapElementModel(
        entity: PoiObject,
        poiTargetType: PoiTargetType?,
        poiTypes: Map<String, PlaceTypeConfiguration>,
        isLocationCategoriesEnabled: Boolean
    ): PlacePoiMarker {
        val objectData = entity.objectData ?: throw MapperException(
            "Could not map PoiObject to IdentifiableMapElementModel"
        )
        val geoPosition = objectData.geoPosition
        val lat = geoPosition?.lat
        val lng = geoPosition?.lon
        if (geoPosition == null || lat == null || lng == null) {
            throw MapperException("Could not map PoiObject to IdentifiableMapElementModel as geoPosition is missing")
        }

        val objectTypeName = objectData.objectTypeName
            ?: throw MapperException("Could not map PoiObject to POISearchModel as type is null")
        // A missing configuration throws, and the message lists every known key so a type-name
        // mismatch is visible.
        val placeTypeConfig = poiTypes[objectTypeName]
            ?: throw MapperException("Could not map PoiObject to POISearchModel with type $objectTypeName. poiTypes contains only ${poiTypes.keys.joinToString()}")

        val context = ViaRiderApplication.getInstance2()

        // Hub status is a plain string comparison with the HUB server name, so a null or any other
        // hubType counts as not a hub.
        val isHub = objectData.hubType == HubType.HUB.serverName

        // Each step returns 0 for "no icon", and takeIf passes 0 on to the next step. For example,
        // with categories disabled and a non-hub object, both early steps give 0 and the filled
        // PoiIconResolver icon is used. For a hub, the hub resolver is told whether a target type
        // was supplied.
        val iconResId = getIconResId(placeTypeConfig, isLocationCategoriesEnabled).takeIf { it != 0 }
            ?: when {
                isHub -> {
                    HubIconResolver.getHubIconResId(context!!, placeTypeConfig, poiTargetType != null)
                }
                else -> 0
            }.takeIf { it != 0 }
                ?: PoiIconResolver.getPoiIconResId(
                    context = context!!,
                    poiType = placeTypeConfig,
                    isLocationCategoriesEnabled = isLocationCategoriesEnabled
                )

        return PlacePoiMarker(
            PlacePoiMarker.describe(objectData.objectUUID, poiTargetType),
            ViaLatLng(lat, lng),
            objectData.objectUUID,
            objectData.objectName?.values?.firstOrNull(),
            poiTargetType,
            placeTypeConfig.viewType,
            iconResId,
            placeTypeConfig,
            objectData.poiRelatedObjectGeoCircle?.radius,
            isHub,
            objectData.poiDataSource == "gtfs",
            objectData.poiExternalId
        )
    }

    @DrawableRes
    private fun getIconResId(
        placeTypeConfig: PlaceTypeConfiguration,
        isLocationCategoriesEnabled: Boolean,
    ): Int {
        // Returning 0 when categories are off or the key is blank signals the caller to fall
        // through to the hub and default resolvers.
        if (!isLocationCategoriesEnabled) {
            return 0
        }

        val icon = placeTypeConfig.iconKey?.takeIf { it.isNotBlank() }
        return if (icon != null) {
            IconRegistry.from(icon).getLarge()
        } else {
            0
        }
    }
}
