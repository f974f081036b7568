/*
 * Places proposal markers whose icons are produced by BookingMarkersViewModel.createProposalMarker
 * from the model's address, description, marker types, ride supplier and walking chip. Stacking
 * order comes from the model's zIndex rather than a fixed value. Removal and clicks use the
 * MarkerAdapter defaults.
 */
package via.rider.features.map.adapters.markers

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import via.rider.features.map.MapMarker
import via.rider.features.map.ProposalMarker
import via.rider.viewmodel.BookingMarkersViewModel

class ViewModelMarkerAdapter(
    private val map: GoogleMap,
    private val markersViewModel: BookingMarkersViewModel?
) : MarkerAdapter<ProposalMarker> {

    private fun createIcon(model: ProposalMarker): BitmapDescriptor? {
        // With no view model this yields null; a null address is sent as an empty title.
        return markersViewModel?.createProposalMarker(
            markerTitle = model.address.orEmpty(),
            markerSnippet = model.description,
            markerType = model.markerType,
            proposalMarkerType = model.proposalMarkerType,
            rideSupplier = model.rideSupplier,
            minutesToWalk = model.walkingChip
        )
    }

    override fun removeMarker(marker: Marker, model: MapMarker) = super.removeMarker(marker, model)

    override fun add(model: ProposalMarker): Marker? {
        return map.addMarker(
            MarkerOptions()
                .icon(createIcon(model))
                .position(model.latLng.googleStyleLatLng)
                .zIndex(model.zIndex),
        )
    }

    override fun onClick(model: ProposalMarker, marker: Marker): Boolean = super.onClick(model, marker)

    override fun update(model: ProposalMarker, existingElement: Marker): Marker? {
        // The icon is rebuilt and the marker moved on each update; the same marker is always
        // returned despite the nullable return type.
        existingElement.setIcon(createIcon(model))
        existingElement.setPosition(model.latLng.googleStyleLatLng)

        return existingElement
    }
}
