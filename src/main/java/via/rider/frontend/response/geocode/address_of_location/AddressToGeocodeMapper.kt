/*
 * Converts an AddressOfLocationResponse into a GoogleGeocodeResponse, keeping its uuid, matching
 * its status text and mapping each result.
 */
package via.rider.frontend.response.geocode.address_of_location

import via.rider.frontend.entity.google.Geometry
import via.rider.frontend.entity.google.PlacesResult
import via.rider.frontend.entity.google.Status
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.response.GoogleGeocodeResponse
import via.rider.frontend.response.geocode.GeocodeResult

/** Gives a proxied reverse-geocoding answer the shape of Google's geocode response. */
object AddressToGeocodeMapper {
    /**
     * Lets Java call the method without going through INSTANCE.
     */
    @JvmStatic
    fun mapToGoogleGeocodeResponse(response: AddressOfLocationResponse) = GoogleGeocodeResponse(
        response.getUUID(), status(response.status), response.results.map { it.toPlacesResult() },
    )

    /**
     * The status text must equal a constant's name exactly, case included; a null or unmatched
     * text gives null.
     */
    internal fun status(status: String?): Status? = Status.values().firstOrNull { it.name == status }

    /**
     * Also used by LocationOfPlaceMapper. A result without a location gets Geometry with a null
     * point.
     */
    internal fun GeocodeResult.toPlacesResult() =
        PlacesResult(Geometry(location?.let { ViaLatLng(it.lat, it.lng) }, null), displayText, placeId)
}
