/*
 * Holds one page of results with its page number, total page count and an optional user location.
 */
package via.rider.viewmodel

import via.rider.frontend.entity.location.ViaLatLng

data class PagedResult<out Result>(
    val result: Result,
    val page: Int,
    val totalPages: Int,
    val userLocation: ViaLatLng? = null
)
