/*
 * Holds a geocoding reply as a status and a list of place results, and turns one chosen result
 * into an AddressEntity. One lookup takes the first result and the other takes the one nearest a
 * given point. Both go through the same private conversion, so they agree on how an address is
 * built.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.google.PlacesResult
import via.rider.frontend.entity.google.Status
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.infra.frontend.response.BaseResponse
import via.rider.model.AddressEntity

data class GoogleGeocodeResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("status") val status: Status? = null,
    @JsonProperty("results") val results: List<PlacesResult>? = null,
) : BaseResponse(uuid) {
    /** The first result (Google ranks them; the language was chosen in the request). */
    fun getAddressEntity(language: String?): AddressEntity? = results?.firstOrNull()?.toAddressEntity()

    /** The result lying nearest to [location]. */
    fun getAddressEntity(location: ViaLatLng): AddressEntity? = results
        ?.minByOrNull { r -> r.geometry?.location?.let { Math.hypot(it.lat - location.lat, it.lng - location.lng) } ?: Double.MAX_VALUE }
        ?.toAddressEntity()

    /**
     * Yields null when the result has no formatted address. The short name is the text before the
     * first comma, trimmed. For example, "12 Main St, Springfield" gives "12 Main St", and an
     * address with no comma is used whole.
     */
    private fun PlacesResult.toAddressEntity(): AddressEntity? = formattedAddress?.let { address ->
        val short = address.substringBefore(',').trim()
        // The short text fills the first two constructor slots and the full address the last two.
        // locationType is copied from the geometry and is set to null when the result has none.
        AddressEntity(short, short, address, address).also { it.locationType = geometry?.locationType }
    }
}
