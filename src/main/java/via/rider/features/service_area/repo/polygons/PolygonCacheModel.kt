/*
 * Pairs a service area response with a Long timestamp for caching.
 */
package via.rider.features.service_area.repo.polygons

import via.rider.frontend.response.ServiceAreaResponse

data class PolygonCacheModel(
    val serviceAreaResponse: ServiceAreaResponse,
    val timestamp: Long
) {

}
