/*
 * Moves the map camera so that every polygon currently held by PolygonsUpdateDelegate is in view,
 * padded by zoomPadding.
 */
package via.rider.features.subservices.usecase

import via.rider.controllers.googlemap.MapCameraController
import via.rider.features.map.RouteCameraFitter
import via.rider.features.service_area.viewmodel.PolygonsUpdateDelegate
import com.google.android.gms.maps.model.LatLng
import via.rider.infra.logging.ViaLogger

class SubServicePolygonZoomUseCase(
    mapCameraController: MapCameraController,
    private val polygonsUpdateDelegate: PolygonsUpdateDelegate,
    private val zoomPadding: Int,
) {

    private val logger = ViaLogger.getLogger(SubServicePolygonZoomUseCase::class.java)

    private val mapCameraHelper = RouteCameraFitter(mapCameraController)

    fun zoomToSubServicePolygons() {
        // A set drops vertices shared between polygons before the points go to RouteCameraFitter;
        // with no polygons, an empty list is passed.
        val points = mutableSetOf<LatLng>()
        logger.debug("Trying to zoom on current sub service polygon")
        polygonsUpdateDelegate.polygons.forEach { points.addAll(it.latLngList) }
        logger.debug("Zooming on all polygons points (${points.size})")
        mapCameraHelper.fitBounds(points.toList(), zoomPadding)
    }
}
