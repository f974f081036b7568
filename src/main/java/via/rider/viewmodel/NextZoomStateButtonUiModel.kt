/*
 * Chooses the zoom target that the proposal zoom button offers next. It toggles between the
 * origin-and-pickup and origin-and-destination views of the selected proposal card, and falls back
 * to no zoom when there is no proposal.
 */
package via.rider.viewmodel

import via.rider.features.proposal.model.ProposalCardUIModel
import via.rider.features.proposal.zoom.ZoomTarget
import via.rider.features.zoom_button.model.ProposalZoomUiModel

internal fun ProposalViewModel.nextZoomStateButtonUIModel(zoomTarget: ZoomTarget, proposal: ProposalCardUIModel?) =
    proposal?.let {
        when (val currZoomState = zoomTarget) {
            is ZoomTarget.ZoomOnOriginAndPickup -> {
                ProposalZoomUiModel(
                    ZoomTarget.ZoomOnOriginAndDestination(proposal.originLatLng, proposal.destinationLatLng),
                )
            }

            is ZoomTarget.ZoomOnOriginAndDestination -> {
                // Without a pickup point, the toggle cannot go to origin-and-pickup, so the button
                // offers no zoom.
                proposal.pickupLatLng?.let {
                    ProposalZoomUiModel(ZoomTarget.ZoomOnOriginAndPickup(proposal.originLatLng, it))
                } ?: ProposalZoomUiModel(ZoomTarget.ZoomNone)
            }

            else -> {
                // The remaining target, no zoom, also stays at no zoom.
                logger.debug("ProposalZoomButtonUIModel - No Zoom State")
                ProposalZoomUiModel(ZoomTarget.ZoomNone)
            }
        }
    } ?: run {
        logger.debug("ProposalZoomButtonUIModel - No Proposal Selected")
        ProposalZoomUiModel(ZoomTarget.ZoomNone)
    }
