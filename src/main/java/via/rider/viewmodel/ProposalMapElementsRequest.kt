/*
 * Picks the map elements to draw for the current zoom target. These are the proposal card's pickup
 * container or its route overview container, each passed through updateMapMarkers, or else freshly
 * built origin and destination markers merged with the given elements. A missing proposal or
 * container gives null.
 */
package via.rider.viewmodel

import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.proposal.model.ProposalCardUIModel
import via.rider.features.proposal.zoom.ZoomTarget

internal fun ProposalViewModel.mapElementsRequest(
    zoomTarget: ZoomTarget,
    proposal: ProposalCardUIModel?,
    mapElements: MapElementsModelsContainer?,
    shouldUpdate: Boolean,
): MapElementsModelsContainer? {
    logger.debug("Proposal MapElements Requested")
    return when (zoomTarget) {
        is ZoomTarget.ZoomOnOriginAndPickup -> {
            logger.debug("Proposal MapElements Requested - ORIGIN_PICKUP")
            proposal?.pickupMapElementsModelsContainer?.let {
                updateMapMarkers(it, shouldUpdate)
            }
        }

        is ZoomTarget.ZoomOnOriginAndDestination -> {
            logger.debug("Proposal MapElements Requested - ORIGIN_DESTINATION")
            proposal?.routeOverviewMapElementsModelsContainer?.let {
                updateMapMarkers(it, shouldUpdate)
            }
        }

        is ZoomTarget.ZoomNone -> {
            logger.debug("Proposal MapElements Requested - No Zoom Type - fallback to origin destination")
            // The proposal is not used here. If building the markers gives null, the whole result
            // is null and mapElements is dropped.
            val originDestinationContainer = originDestinationMarkersUseCase.buildMarkers()
            originDestinationContainer?.plus(mapElements)
        }
    }
}
