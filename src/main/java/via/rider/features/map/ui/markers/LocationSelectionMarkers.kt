package via.rider.features.map.ui.markers

import javax.inject.Inject

import hinwech.neumunster.R
import via.rider.ViaRiderApplication
import via.rider.components.map.ProposalMarkerView
import via.rider.features.map.Identifiable
import via.rider.features.map.ProposalGradientArc
import via.rider.features.map.ProposalMarker
import via.rider.model.MarkerType
import via.rider.model.resolveDisplayName
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

/**
 * Markers and arcs displays for the origin and destination. These can be used to generate new
 * Map-specific Marker/Arcs/etc.
 */
class LocationSelectionMarkers @Inject constructor() {

  // Public API

  /**
   * Add destination marker
   *
   * @param locationSelection required, if null it won't be added.
   * @param showAddress true if the address will be shown.
   */
  fun MutableList<Identifiable>.addDestinationMarker(
    locationSelection: UserLocationSelection?,
    showAddress: Boolean,
  ) =
    addMarker(
      locationSelection = locationSelection,
      showAddress = showAddress,
      proposalMarkerType = ProposalMarkerView.ProposalMarkerType.DESTINATION,
      markerType = MarkerType.DESTINATION_MARKER,
      description =
        ViaRiderApplication.getInstance().localizedResources.getString(R.string.destination),
    )

  /**
   * Unlike the markers, both ends are required here, so no arc can be added with a missing origin
   * or destination.
   */
  fun MutableList<Identifiable>.addRouteArc(
    origin: UserLocationSelection,
    destination: UserLocationSelection,
  ) {
    // Every arc gets the same fixed id, so two arcs in one list cannot be told apart by id.
    add(ProposalGradientArc("ProposalGradientArc", start = origin.latLng, end = destination.latLng))
  }

  /**
   * Add origin marker.
   *
   * @param locationSelection required, if null it won't be added.
   * @param showAddress true if the address will be shown.
   */
  fun MutableList<Identifiable>.addOriginMarker(
    locationSelection: UserLocationSelection?,
    showAddress: Boolean,
  ) =
    addMarker(
      locationSelection = locationSelection,
      showAddress = showAddress,
      proposalMarkerType = ProposalMarkerView.ProposalMarkerType.ORIGIN,
      markerType = MarkerType.ORIGIN_MARKER,
      description = ViaRiderApplication.getInstance().localizedResources.getString(R.string.origin),
    )

  /**
   * Add a marker to the list. If [locationSelection] is null, it won't be added.
   *
   * @return if it was added.
   * @see ProposalMarker
   */
  private fun MutableList<Identifiable>.addMarker(
    locationSelection: UserLocationSelection?,
    showAddress: Boolean,
    proposalMarkerType: ProposalMarkerView.ProposalMarkerType,
    markerType: MarkerType,
    description: String,
  ) =
    locationSelection?.let {
      // The whole expression yields add's result, or null when locationSelection is null. The id
      // is built only from the marker type and its position.
      val markerId = ProposalMarker.makeId(proposalMarkerType, it.latLng)
      // zIndex 6 draws these markers above map items with a lower z-index. The address is resolved
      // first but dropped when showAddress is false, leaving only the description.
      add(
        ProposalMarker(
          id = markerId,
          zIndex = 6f,
          latLng = it.latLng,
          address = it.address?.resolveDisplayName(it.locationType)?.takeIf { showAddress },
          description = description,
          rideSupplier = null,
          proposalMarkerType = proposalMarkerType,
          markerType = markerType,
        ),
      )
    }
}
