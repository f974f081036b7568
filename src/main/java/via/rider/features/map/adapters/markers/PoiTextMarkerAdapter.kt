/*
 * Shows points of interest as text labels on the map and keeps
 * PoiDataRepository.textPoiLocationsInVisibleRegion in step with them. add records the model's
 * coordinates and fades the new marker in, and removeMarker drops them and hands the marker to
 * fadeOutMarker. A click looks up the POI entity by marker position and sends its type name to
 * analytics. The set entry is keyed by the model's lat/lng, so add and remove must be given models
 * with the same coordinates.
 */
package via.rider.features.map.adapters.markers

import android.animation.ObjectAnimator
import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import via.rider.analytics.UserEngagementTracking
import via.rider.features.common.extension.toBitmap
import via.rider.features.map.MapMarker
import via.rider.features.map.models.PoiTextMarker
import via.rider.features.map.ui.markers.PoiLabelMarkerView
import via.rider.features.poi.analytics.PoiCategoryClickAnalyticsLog
import via.rider.infra.logging.ViaLogger
import via.rider.repository.PoiDataRepository

class PoiTextMarkerAdapter(
    private val context: Context,
    private val map: GoogleMap,
) : MarkerAdapter<PoiTextMarker> {

    private fun createIcon(model: PoiTextMarker): BitmapDescriptor =
        BitmapDescriptorFactory.fromBitmap(
            PoiLabelMarkerView(context = context, name = model.name, colorData = model.colorData).toBitmap()
        )

    override fun fadeOutMarker(marker: Marker) {
        super.fadeOutMarker(marker)
    }

    /**
     * Replaces the default removal: the tracked location is dropped first, then the marker is
     * faded out rather than removed outright here.
     */
    override fun removeMarker(marker: Marker, model: MapMarker) {
        // Remove from custom POI location tracking
        PoiDataRepository.textPoiLocationsInVisibleRegion.remove(
            LatLng(model.latLng.lat, model.latLng.lng)
        )
        // Fade out the marker
        fadeOutMarker(marker)
    }

    override fun add(model: PoiTextMarker): Marker? {
        // Track the location
        PoiDataRepository.textPoiLocationsInVisibleRegion.add(LatLng(model.latLng.lat, model.latLng.lng))

        // A bottom-center anchor puts the label's lower edge on the point; z-index 1 keeps POI
        // labels beneath the proposal markers drawn by the other adapters.
        val m = map.addMarker(
            MarkerOptions()
                .icon(createIcon(model))
                .anchor(0.5f, 1f) // Bottom anchor for pin point
                .position(model.latLng.googleStyleLatLng)
                .zIndex(1.0f),
        )

        // Animate marker appearance with fade-in
        ObjectAnimator.ofFloat(m, "alpha", 0f, 1f)
            .setDuration(200)
            .start()

        return m
    }

    override fun onClick(model: PoiTextMarker, marker: Marker): Boolean {
        logger.debug("POI clicked: ${model.name}")
        
        // Find the corresponding POI entity to get its POI type display name, falling back to the marker name
        val poiEntity = PoiDataRepository.getPoiEntity(marker.position)
        // Example: if no entity is stored at this position, a label named "Cafe" is logged as
        // "Cafe" instead of the configured type display name.
        val englishPoiType = poiEntity?.poiTypeConfiguration?.displayName ?: model.name
        
        UserEngagementTracking.trackEvent(
            PoiCategoryClickAnalyticsLog(englishPoiType)
        )
        // Returns true to report the click as handled.
        return true
    }

    override fun update(model: PoiTextMarker, existingElement: Marker): Marker {
        existingElement.setIcon(createIcon(model))
        existingElement.setPosition(model.latLng.googleStyleLatLng)

        return existingElement
    }

    companion object {
        private val logger = ViaLogger.getLogger(PoiTextMarkerAdapter::class.java)
    }
}
