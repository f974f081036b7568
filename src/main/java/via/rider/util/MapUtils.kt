/*
 * Small helpers for map code: the bounds of the current camera view, conversion of a map LatLng to
 * a GeoPoint, and a map lookup with a fallback.
 */
package via.rider.util

import android.app.Activity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import via.rider.features.polygons.GeoPoint

object MapUtils {
    /** The map area the camera shows now. */
    @JvmStatic
    fun getVisibleRegion(activity: Activity?, map: GoogleMap): LatLngBounds = map.projection.visibleRegion.latLngBounds

    @JvmStatic
    fun convertLatLng(latLng: LatLng): GeoPoint = GeoPoint(latLng.latitude, latLng.longitude)

    /**
     * The default is returned both when the key is absent and when it maps to null.
     */
    @JvmStatic
    fun <K, V> getOrDefault(map: Map<K, V>, key: K, defaultValue: V): V = map[key] ?: defaultValue
}
