package via.rider.features.poi.mapper

import android.content.Context
import androidx.annotation.DrawableRes
import via.rider.features.poi.entity.PlaceTypeConfiguration

/** The icon of a hub: filled when the marker is an origin or destination target, outlined otherwise. */
object HubIconResolver {
    @DrawableRes
    fun getHubIconResId(context: Context, placeTypeConfig: PlaceTypeConfiguration?, isTarget: Boolean): Int =
        PoiIconResolver.getPoiIconResId(context, placeTypeConfig, if (isTarget) PoiIconType.Filled else PoiIconType.Outline)
}
