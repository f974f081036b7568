package via.rider.features.subservices.usecase

import com.google.maps.android.PolyUtil
import via.rider.features.service_area.model.ServicePolygon
import via.rider.frontend.entity.location.ServicePolygonResponse
import via.rider.frontend.entity.location.ViaLatLng

object ServiceAreaSubservices {

    /**
     * Gets the subservice IDs of all polygons that contain the user's location.
     */
    fun getSubservicesForLocation(
        polygonList: List<ServicePolygon>,
        userLocation: ViaLatLng,
    ): Set<String> {
        // With geodesic false, polygon edges are rhumb lines rather than great-circle arcs. A
        // location inside several overlapping polygons matches all of them.
        val applicablePolygons = polygonList.filter { polygon ->
            PolyUtil.containsLocation(
                userLocation.googleStyleLatLng,
                polygon.latLngList,
                false,
            )
        }

        val resultList = mutableListOf<String>()
        applicablePolygons.forEach {
            // A polygon with null subservices adds nothing but still counts as containing the
            // location.
            val subservices = it.subservices.orEmpty()
            resultList.addAll(subservices)
        }

        // The set removes duplicates across overlapping polygons. For example, A {"x","y"} plus B
        // {"y"} gives {"x","y"}. The result is empty when nothing matches.
        return resultList.toSet()
    }

    /**
     * Gets subservices for a location using API response models.
     *
     * @param polygonList List of [ServicePolygonResponse] from API
     * @param userLocation User's current location as [ViaLatLng]
     * @return Set of subservice IDs applicable at the location
     */
    fun getSubservicesForLocationResponses(
        polygonList: List<ServicePolygonResponse>,
        userLocation: ViaLatLng,
    ): Set<String> {
        // The vertices are converted to Google LatLng on every call; the containment rule is the
        // same as above.
        val applicablePolygons = polygonList.filter { polygon ->
            PolyUtil.containsLocation(
                userLocation.googleStyleLatLng,
                polygon.latLngList.map { it.googleStyleLatLng },
                false,
            )
        }

        val resultList = mutableListOf<String>()
        applicablePolygons.forEach {
            val subServicesFromPolygon = it.subServices.orEmpty()
            resultList.addAll(subServicesFromPolygon)
        }

        return resultList.toSet()
    }
}
