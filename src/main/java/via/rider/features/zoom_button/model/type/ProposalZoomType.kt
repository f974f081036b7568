package via.rider.features.zoom_button.model.type

/** What the zoom button of a proposal zooms on. */
enum class ProposalZoomType {
    ORIGIN_DESTINATION,
    ORIGIN_PICKUP,
}
