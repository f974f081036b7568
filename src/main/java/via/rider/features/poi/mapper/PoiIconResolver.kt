/*
 * Picks a drawable resource id for a POI from its place type configuration. When location
 * categories are enabled, a non-blank icon key resolves through IconRegistry. Otherwise the
 * configured icon name is looked up as a drawable in the app package. Any gap falls back to a
 * default drawable chosen by filled or outline style.
 */
package via.rider.features.poi.mapper

import android.content.Context
import androidx.annotation.DrawableRes
import com.pelvevan.design_system.icon.IconRegistry
import via.rider.R
import via.rider.features.poi.entity.PlaceTypeConfiguration

object PoiIconResolver {
    @DrawableRes
    fun getPoiIconResId(
        context: Context,
        poiType: PlaceTypeConfiguration?,
        iconType: PoiIconType = PoiIconType.Filled,
        isLocationCategoriesEnabled: Boolean = false,
    ): Int {
        // A null or blank key skips the registry, even with categories enabled, and continues to
        // the named-drawable lookup.
        if (isLocationCategoriesEnabled && poiType != null) {
            val key = poiType.iconKey?.takeIf { it.isNotBlank() }
            if (key != null) {
                return getIconResIdForKey(key, iconType)
            }
        }

        val filledIconId = poiType?.iconId
        val outlineIconId = poiType?.outlineIconId
        // A blank or null filled id goes straight to the default, even when an outline id is set.
        // Outline style uses the outline id when it is non-null, and otherwise the filled id.
        return if (filledIconId.isNullOrBlank()) {
            getDefaultIconResId(iconType)
        } else {
            val iconId = if (iconType == PoiIconType.Filled) {
                filledIconId
            } else {
                outlineIconId ?: filledIconId
            }
            // getIdentifier returns 0 for an unknown drawable name, so 0 is treated as not found
            // and replaced by the default.
            return context.resources
                .getIdentifier(iconId, "drawable", context.packageName)
                .takeIf { it != 0 }
                ?: getDefaultIconResId(iconType)
        }
    }

    @DrawableRes
    private fun getDefaultIconResId(iconType: PoiIconType) =
        when (iconType) {
            PoiIconType.Filled -> R.drawable.ic_pin_default
            PoiIconType.Outline -> R.drawable.ic_map_default
        }

    @DrawableRes
    private fun getIconResIdForKey(key: String, iconType: PoiIconType): Int {
        val entry = IconRegistry.from(key)
        // Filled style maps to the registry entry's large variant, and Outline to its small one.
        return when (iconType) {
            PoiIconType.Filled -> entry.getLarge()
            PoiIconType.Outline -> entry.getSmall()
        }
    }

}
