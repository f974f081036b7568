package via.rider.features.zoom_button.model.type

/** What the zoom button of a multi-leg trip zooms on: the user's location, or the route. */
enum class MultiLegZoomType {
    LOCATION,
    ROUTE,
}
