package via.rider.features.zoom_button.model.type

/** What the zoom button zooms on during a ride: the van, or the van and the drop-off. */
enum class InRideZoomType {
    VAN_LOCATION,
    VAN_AND_DROPOFF,
}
