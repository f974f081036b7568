/*
 * Turns a proposal pickup model into a map marker. createIcon builds a ProposalPickupMarkerView
 * from the model's type, icon, color, address, pickup time and expiry flag and converts it to a
 * bitmap. add places it, and update redraws the icon and moves an existing marker; removal and
 * clicks use the MarkerAdapter defaults.
 */
package via.rider.features.map.adapters.markers

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import via.rider.features.common.extension.toBitmap
import via.rider.features.map.MapMarker
import via.rider.features.map.ProposalPickupMarkerModel
import via.rider.features.map.ui.markers.ProposalPickupMarkerView

class ProposalPickupMarkerAdapter(
    private val context: Context,
    private val map: GoogleMap,
) : MarkerAdapter<ProposalPickupMarkerModel> {

    private fun createIcon(model: ProposalPickupMarkerModel): BitmapDescriptor =
        BitmapDescriptorFactory.fromBitmap(
            ProposalPickupMarkerView(
                context = context,
                type = model.proposalType,
                icon = model.icon,
                proposalColor = model.proposalColor,
                pickupText = model.address,
                pickupTime = model.pickupTime,
                isGone = model.isExpired
            ).toBitmap()
        )

    override fun removeMarker(marker: Marker, model: MapMarker) = super.removeMarker(marker, model)

    override fun add(model: ProposalPickupMarkerModel): Marker? {
        // A bottom-center anchor sets the pin tip on the pickup point. z-index 6 is the highest
        // fixed value among these adapters, so the pickup marker draws over the chip, the origin
        // dot and the POI labels.
        return map.addMarker(
            MarkerOptions()
                .icon(createIcon(model))
                .anchor(0.5f, 1f)
                .position(model.latLng.googleStyleLatLng)
                .zIndex(6f),
        )
    }

    override fun onClick(model: ProposalPickupMarkerModel, marker: Marker): Boolean = super.onClick(model, marker)

    override fun update(model: ProposalPickupMarkerModel, existingElement: Marker): Marker {
        // The bitmap is rebuilt on every update, so a changed pickup time or expiry shows without
        // removing the marker.
        existingElement.setIcon(createIcon(model))
        existingElement.setPosition(model.latLng.googleStyleLatLng)

        return existingElement
    }
}
