package via.rider.model

/** The zoom a selected location is shown at. */
sealed class MapZoomLevel {
    data object Default : MapZoomLevel()
}
