/*
 * Converts one network service polygon into the ServicePolygon model. Its flags, label, supplier,
 * city and subservices are copied, and its points are turned into Google Maps LatLng values. The
 * response is needed only to resolve the style.
 */
package via.rider.features.service_area.mapper

import com.google.android.gms.maps.model.LatLng
import javax.inject.Inject
import via.rider.features.service_area.model.ServicePolygon
import via.rider.frontend.entity.location.ServicePolygonResponse
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.util.GeoUtils

class ServicePolygonMapper @Inject constructor() : (ServicePolygonResponse, ServiceAreaResponse) -> ServicePolygon {

    override fun invoke(
        polygon: ServicePolygonResponse,
        serviceAreaResponse: ServiceAreaResponse
    ): ServicePolygon = ServicePolygon(
        id = polygon.getId(),
        isManualWhitelistSelection = polygon.isManualWhitelistSelection(),
        showWalkingMap = polygon.showWalkingMap(),
        latLngList = polygon.getLatLngList().map { viaLatLng ->
            viaLatLng.toLatLng()
        },
        label = polygon.getLabel(),
        rideSupplier = polygon.getRideSupplier(),
        cityId = polygon.getCityId(),
        isAirport = polygon.isAirport(),
        isOverlay = polygon.isOverlay(),
        style = serviceAreaResponse.styleInfo?.get(polygon.getStyle()),
        subservices = polygon.getSubServices()
    )
}
