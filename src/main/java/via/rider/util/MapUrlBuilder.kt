/*
 * Builds a Static Maps image URL centred on a coordinate, with a fixed zoom, a fixed size and the
 * API key from string resources.
 */
package via.rider.util

import android.content.Context
import android.net.Uri
import hinwech.neumunster.R

/** Google Static Maps image URLs for a point. */
object MapUrlBuilder {
    private const val STATIC_MAP_URL = "https://maps.googleapis.com/maps/api/staticmap"
    private const val ZOOM = "16"
    private const val SIZE = "600x300"

    /**
     * Uri.Builder percent-encodes the values, so the comma in "52.1,9.9" is sent escaped. The
     * coordinates use Double's toString form, not a locale format.
     */
    @JvmStatic
    fun build(context: Context, lat: Double, lng: Double): String = Uri.parse(STATIC_MAP_URL).buildUpon()
        .appendQueryParameter("center", "$lat,$lng")
        .appendQueryParameter("zoom", ZOOM)
        .appendQueryParameter("size", SIZE)
        .appendQueryParameter("key", context.getString(R.string.string_google_maps_api_key))
        .build().toString()
}
