/*
 * Keeps one process-wide registry of map markers drawn for saved favorites: a synchronized list of
 * the markers and a concurrent map from each marker's id to its favorite record. Callers add
 * entries to both collections. Lookups match a marker either by exact position or by marker id. On
 * camera changes a callback decides each marker's visibility, and removal takes every marker off
 * the map before emptying both collections.
 */
package via.rider.repository

import androidx.compose.runtime.internal.StabilityInferred
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import via.rider.features.service_area.toServiceAreaPoint
import via.rider.interfaces.CameraChangeCallback
import via.rider.model.SerializableFavorite

/**
 * FavoriteMarkersDataRepository provides data about favorite markers
 */

@StabilityInferred(parameters = 0)
object FavoriteMarkersDataRepository {
    val favoriteMarkers: MutableList<Marker> = Collections.synchronizedList(mutableListOf<Marker>())
    val favoritesMarkersType: MutableMap<String, SerializableFavorite> = ConcurrentHashMap<String, SerializableFavorite>()

    /**
     * A match needs exact LatLng equality, so a position that differs even slightly from every
     * stored marker returns false.
     */
    fun isMarkerFavorite(markerPosition: LatLng): Boolean {
        if (favoriteMarkers.isEmpty()) {
            return false
        }

        for (marker in favoriteMarkers) {
            if (marker.position == markerPosition) {
                return true
            }
        }

        return false
    }

    /**
     * Remove favorite markers from the map;
     */
    fun removeFavoriteMarkers() {
        if (favoriteMarkers.isNotEmpty()) {
            for (marker in favoriteMarkers) {
                marker.remove()
            }

            // The list is cleared only after each marker has been removed from the map, so no
            // marker is left drawn without a reference.
            favoriteMarkers.clear()
        }

        if (favoritesMarkersType.isNotEmpty()) {
            favoritesMarkersType.clear()
        }
    }

    fun getFavoriteByMaker(marker: Marker): SerializableFavorite? {
        return favoritesMarkersType[marker.id]
    }

    /**
     * Set invisible any marker which is out of the service area
     * In case the marker is in the area make it visible
     *
     * @param cameraChangeCallback service area matcher callback
     */
    fun updateMarkersOnCameraChange(cameraChangeCallback: CameraChangeCallback?) {
        // With no callback or no markers, visibility stays as it was.
        if (null == cameraChangeCallback || favoriteMarkers.isEmpty()) {
            return
        }

        for (marker in favoriteMarkers) {
            val markerPosition = marker.position
            marker.isVisible =
                cameraChangeCallback.shouldShowLocation(markerPosition.toServiceAreaPoint())
        }
    }

    fun getMarkerType(id: String): Int {
        // An id with no stored favorite yields type 0.
        return favoritesMarkersType[id]?.type ?: 0
    }
}
