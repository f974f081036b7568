/*
 * Decides whether a map point lies in the usable service area. The polygon list from
 * PolygonsUpdateDelegate must be non-empty, GeoUtils.isInPolygons must accept the point, and
 * GeoUtils.isInPolygonsForSuppliers must reject it for the given suppliers. Invoking the object
 * runs the check with five fixed suppliers.
 */
package via.rider.features.service_area.usecase

import com.google.android.gms.maps.model.LatLng
import via.rider.features.service_area.toGeoPoint
import via.rider.features.service_area.viewmodel.PolygonsUpdateDelegate
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.util.GeoUtils

class IsInServiceAreaPredicate(
    private val polygonsUpdateDelegate: PolygonsUpdateDelegate,
) : (LatLng?) -> Boolean {

    override fun invoke(location: LatLng?): Boolean = isInServiceArea(
        location,
        RideSupplier.FLEX,
        RideSupplier.VIA,
        RideSupplier.VIA_EXPRESS,
        RideSupplier.VIA_PRIVATE,
        RideSupplier.AUTONOMOUS_VEHICLE
    )

    fun isInServiceArea(location: LatLng?, vararg outsideSupplier: RideSupplier): Boolean {
        val collection = polygonsUpdateDelegate.polygons
        // The empty check comes first, so with no polygons loaded the GeoUtils calls are skipped
        // and the answer is false.
        return collection.isNotEmpty() && GeoUtils.isInPolygons(collection, location?.toGeoPoint()) && !GeoUtils.isInPolygonsForSuppliers(
            location,
            collection,
            *outsideSupplier
        )
    }
}
