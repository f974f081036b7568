package via.rider.repository

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import via.rider.repository.entities.PoiEntity

/** The POIs on the map: their entities and markers by position, merged positions, visible ones and icon caches. */
object PoiDataRepository {
    val poiMarkers: MutableMap<LatLng, Marker> = ConcurrentHashMap()
    val mapPoiEntities: MutableMap<LatLng, PoiEntity> = ConcurrentHashMap()
    val mergedMarkersLocations: MutableList<LatLng> = CopyOnWriteArrayList()
    val colorToBitmapDescriptorMap: MutableMap<Int, BitmapDescriptor> = ConcurrentHashMap()

    /** Icons by the marker key they were drawn for (colors, type, merged count, title, accessibility). */
    val poiColoredIconBitmapDescriptorMap: MutableMap<Any, BitmapDescriptor> = ConcurrentHashMap()

    @get:JvmName("poiLocationsInVisibleRegionList")
    val poiLocationsInVisibleRegion: MutableList<LatLng> = CopyOnWriteArrayList()

    @get:JvmName("textPoiLocationsInVisibleRegionList")
    val textPoiLocationsInVisibleRegion: MutableList<LatLng> = CopyOnWriteArrayList()

    var visibleRegion: LatLngBounds? = null

    fun getPoiLocationsInVisibleRegion(): MutableList<LatLng> = poiLocationsInVisibleRegion

    fun getTextPoiLocationsInVisibleRegion(): MutableList<LatLng> = textPoiLocationsInVisibleRegion

    fun getPoiEntity(latLng: LatLng?): PoiEntity? = latLng?.let { mapPoiEntities[it] }

    fun isMarkerPoi(latLng: LatLng?): Boolean = latLng != null && poiMarkers.containsKey(latLng)

    fun isInMergedMarkersLocation(latLng: LatLng?): Boolean = latLng != null && latLng in mergedMarkersLocations

    fun isMarkerTextPoi(latLng: LatLng?): Boolean = getPoiEntity(latLng)?.isTextOnMap == true

    /** Takes [marker] off the map and forgets it. */
    fun removeMarker(marker: Marker) {
        poiMarkers.entries.removeAll { it.value == marker }
        marker.remove()
    }
}
