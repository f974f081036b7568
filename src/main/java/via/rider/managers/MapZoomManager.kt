package via.rider.managers

/**
 * The map zoom thresholds at which points of interest change their presentation. POIs appear from
 * [ZoomLevels.maximumZoom] (the farthest-out zoom still showing them) inward; below
 * [ZoomLevels.midZoom] they are drawn as plain dots, and below [ZoomLevels.minimumZoom] (the
 * closest zoom at which they still crowd each other) overlapping ones are filtered out.
 */
object MapZoomManager {

    data class ZoomLevels(
        val maximumZoom: Float,
        val midZoom: Float,
        val minimumZoom: Float
    )

    private const val DEFAULT_MAXIMUM_ZOOM = 13f
    private const val DEFAULT_MID_ZOOM = 15f
    private const val DEFAULT_MINIMUM_ZOOM = 16f

    @Volatile
    var zoomLevels: ZoomLevels = ZoomLevels(DEFAULT_MAXIMUM_ZOOM, DEFAULT_MID_ZOOM, DEFAULT_MINIMUM_ZOOM)
        private set

    /** Replaces the thresholds, e.g. with the levels the POI type configuration names; a null keeps the current one. */
    fun updateZoomLevels(maximumZoom: Float?, minimumZoom: Float?) {
        val current = zoomLevels
        zoomLevels = current.copy(
            maximumZoom = maximumZoom ?: current.maximumZoom,
            minimumZoom = minimumZoom ?: current.minimumZoom
        )
    }
}
