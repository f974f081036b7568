package via.rider.interfaces.controller

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import via.rider.model.RouteData

/** The steps of drawing one walking route: clear the old one, keep the new route and its line, report its start. */
interface RouteEventCallbacks {
    fun onDrawComplete()

    fun onStartPoint(startPoint: LatLng?)

    fun clearRoute()

    fun setPolyline(polyline: Polyline)

    fun setRoute(route: RouteData)
}
