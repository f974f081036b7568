package via.rider.frontend.response.geocode.location_of_place

import via.rider.frontend.response.GooglePlacesResponse
import via.rider.frontend.response.geocode.address_of_location.AddressToGeocodeMapper
import via.rider.frontend.response.geocode.address_of_location.AddressToGeocodeMapper.toPlacesResult

/** Gives a proxied place lookup the shape of Google's place details response. */
object LocationOfPlaceMapper {
    fun mapToGooglePlacesResponse(response: LocationOfPlaceResponse) = GooglePlacesResponse(
        response.getUUID(), AddressToGeocodeMapper.status(response.status), response.results.firstOrNull()?.toPlacesResult(),
    )
}
