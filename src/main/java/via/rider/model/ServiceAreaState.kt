package via.rider.model

import com.google.android.gms.maps.model.LatLng
import via.rider.controllers.googlemap.ServicePolygonController.ShownArea
import via.rider.frontend.entity.location.ServicePolyline

/** What the service-area overlay shows: the holes cut for the service polygons, their styled outlines, and the area type. */
data class ServiceAreaState(
    val holes: List<List<LatLng>>?,
    val lines: List<ServicePolyline>?,
    val shownArea: ShownArea
)
