package via.rider.features.zoom_button.model.type

/** What the zoom button zooms on while waiting for the ride. */
enum class WaitForRideZoomType {
    PICKUP_AND_LOCATION,
    PICKUP_AND_VAN,
}
