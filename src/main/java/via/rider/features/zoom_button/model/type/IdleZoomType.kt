package via.rider.features.zoom_button.model.type

/** What the zoom button of the idle map zooms on. */
enum class IdleZoomType {
    CURRENT_LOCATION,
}
