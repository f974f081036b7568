/*
 * Converts a zoom target into the zoom state for the view, carrying the target's points along with
 * the proposal card's map elements for that view.
 */
package via.rider.viewmodel

import via.rider.features.proposal.model.ProposalCardUIModel
import via.rider.features.proposal.zoom.ZoomTarget
import via.rider.features.zoom_button.model.ZoomState

internal fun ProposalViewModel.zoomStateFor(
    zoomTarget: ZoomTarget,
    proposal: ProposalCardUIModel?,
): ZoomState =
    when (zoomTarget) {
        is ZoomTarget.ZoomOnOriginAndPickup -> {
            // Pickup is passed before origin here, the reverse of the target's own order.
            ZoomState.ZoomOnOriginAndPickup(
                zoomTarget.pickup,
                zoomTarget.origin,
                proposal?.pickupMapElementsModelsContainer,
            )
        }

        is ZoomTarget.ZoomOnOriginAndDestination -> {
            ZoomState.ZoomOnOriginAndDestination(
                zoomTarget.origin,
                zoomTarget.destination,
                proposal?.routeOverviewMapElementsModelsContainer,
            )
        }

        else -> {
            // Also covers no zoom, which carries no points or elements.
            ZoomState.NoZoomState
        }
    }
