/*
 * Converts a GeoObjectType entity into a PlaceTypeConfiguration. Any missing extra data is filled
 * with fixed default icon ids, a zoom range of 0 to Float.MAX_VALUE and the SmallBubble view type.
 * The display name is chosen from the entity's per-locale map by resolveDisplayName. It uses the
 * locale returned by the injected provider, which by default reads the locale of the running
 * application instance.
 */
package via.rider.features.poi.mapper

import androidx.compose.runtime.internal.StabilityInferred
import via.rider.ViaRiderApplication
import via.rider.features.poi.entity.PlaceTypeConfiguration
import via.rider.features.poi.entity.ViewType
import via.rider.frontend.entity.pois.GeoObjectType
import via.rider.frontend.entity.pois.PoiTypeExtraData
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.LocaleUtils

/**
 * localeProvider is called once per toConfiguration call, so a changed locale affects every later
 * mapping.
 */
@StabilityInferred(parameters = 1)
class PlaceTypeConfigMapper(
    private val localeProvider: () -> String = { currentLocale() },
) {

    private fun resolveDisplayName(
        displayNameMap: Map<String, String?>,
        locale: String,
        typeId: String,
    ): String {
        // Turns hyphens into underscores, so a locale such as "en-US" can also match a key stored
        // as "en_US".
        val lang = locale.replace('-', '_')

        // Lookup order is the exact locale, then the underscore form, then en_US, then the map's
        // first value in iteration order. The result is null only when all of these miss, for
        // example on an empty map.
        val resolved =
            displayNameMap[locale]
                ?: displayNameMap[lang]
                ?: displayNameMap["en_US"]
                ?: displayNameMap.values.firstOrNull()

        if (resolved == null) {
            logger.error(
                "Place type displayName resolved to null. typeId=$typeId, locale=$locale, displayNameMap=$displayNameMap"
            )
        }

        // Falls back to the type id, so the display name is never null.
        return resolved ?: typeId
    }

    companion object {
        private val logger = ViaLogger.getLogger(PlaceTypeConfigMapper::class.java)

        private fun currentLocale(): String {
            return LocaleUtils.getLocale(ViaRiderApplication.getInstance())
        }
    }

    fun toConfiguration(entity: GeoObjectType): PlaceTypeConfiguration {
        val extra: PoiTypeExtraData? = entity.poiExtraData
        // Any defaultViewType other than the two rectangle strings, including a null one, gives
        // SmallBubble.
        return PlaceTypeConfiguration(
            typeId = entity.name,
            iconId = extra?.icon ?: "ic_plex_poi_general",
            outlineIconId = extra?.searchIcon ?: "ic_plex_poi_general_outline",
            zoomLevelMin = extra?.minZoom ?: 0f,
            zoomLevelMax = extra?.maxZoom ?: Float.MAX_VALUE,
            viewType = when (extra?.defaultViewType) {
                "small_rectangle" -> ViewType.SmallRectangle
                "large_rectangle" -> ViewType.LargeRectangle
                else -> ViewType.SmallBubble
            },
            displayName = resolveDisplayName(
                displayNameMap = entity.displayName,
                locale = localeProvider(),
                typeId = entity.name,
            ),
            hubIcon = extra?.hubIcon,
            hubIconSelected = extra?.hubIconSelected,
            iconKey = entity.iconKey,
            status = entity.status,
            priority = entity.priority,
            customerRelevancy = entity.customerRelevancy,
        )
    }
}
