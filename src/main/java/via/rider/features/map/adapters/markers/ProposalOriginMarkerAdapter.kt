/*
 * Draws the proposal origin as a centered dot whose bitmap comes from TintedBitmapCache. add and
 * update both return null when the model has no Google-style coordinates. update only moves the
 * marker and never replaces its icon; removal and clicks fall to the MarkerAdapter defaults.
 */
package via.rider.features.map.adapters.markers

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import hinwech.neumunster.R
import via.rider.features.map.ProposalPointMarker
import via.rider.util.TintedBitmapCache

class ProposalOriginMarkerAdapter(
    private val map: GoogleMap,
    private val bitmapCache: TintedBitmapCache,
) : MarkerAdapter<ProposalPointMarker> {
    
    /**
     * Returns null when the cache yields no bitmap for the drawable.
     */
    private fun createIcon(): BitmapDescriptor? {
        return bitmapCache.getTintedBitmap(R.drawable.proposal_origin_dot)
            ?.let { BitmapDescriptorFactory.fromBitmap(it) }
    }
    
    override fun removeMarker(
        marker: com.google.android.gms.maps.model.Marker,
        model: via.rider.features.map.MapMarker,
    ) = super.removeMarker(marker, model)
    
    override fun add(model: ProposalPointMarker): Marker? {
        // A null coordinate ends here with null, and no marker is added.
        val coordinates = model.latLng.googleStyleLatLng ?: return null
        
        return map.addMarker(
            MarkerOptions()
                .icon(createIcon())
                .anchor(0.5f, 0.5f)
                .position(coordinates)
                .zIndex(2f)
        )
    }
    
    override fun onClick(model: ProposalPointMarker, marker: Marker): Boolean = super.onClick(model, marker)
    
    override fun update(model: ProposalPointMarker, existingElement: Marker): Marker? {
        val coordinates = model.latLng.googleStyleLatLng
        // With coordinates, the existing marker is moved and returned; without them, it stays
        // where it was and null is returned.
        coordinates?.let {
            existingElement.position = it
            return existingElement
        }
        return null
    }
}
