/*
 * Converts a reverse-geocode response for the user's coordinates into the current-location
 * suggestion shown in home search. When the status is OK, the suggestion is placed at the user's
 * own latitude and longitude and labelled with the localized current-location string. Any other
 * status, including a null one, raises GoogleGeocodeResponseMapperException.
 */
package via.rider.features.home_search_screen.mapper

import hinwech.neumunster.R
import via.rider.ViaRiderApplication
import via.rider.features.home_search_screen.exception.GoogleGeocodeResponseMapperException
import via.rider.features.home_search_screen.model.LocationSuggestion
import via.rider.frontend.entity.google.Status
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.response.GoogleGeocodeResponse
import via.rider.model.AddressEntity
import via.rider.model.SerializableAddress
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType

internal object CurrentLocationSuggestionMapper {
    @Throws(GoogleGeocodeResponseMapperException::class)
    fun toCurrentLocationSuggestion(
        response: GoogleGeocodeResponse,
        userLocation: ViaLatLng,
        isCityCenter: Boolean,
        isCurrentLocationOutOfZone: Boolean,
    ): LocationSuggestion {
        val status = response.status
        // The address entity is looked up only when a status is present. The lookup can still give
        // null, and then every address field below is null.
        val addressEntity: AddressEntity? = if (status != null) {
            response.getAddressEntity(userLocation)
        } else {
            null
        }

        if (status == Status.OK) {
            // The coordinates come from userLocation, not from the geocode result, so the
            // suggestion stays at the user's position whatever address was matched.
            val suggestion = SerializableSuggestion(
                serializableAddress = SerializableAddress(
                    latitude = userLocation.lat,
                    longitude = userLocation.lng,
                    fullAddress = addressEntity?.shortAddress,
                    formattedAddress = addressEntity?.shortName,
                    description = addressEntity?.fullAddress,
                    city = if (addressEntity != null) addressEntity.shortAddress else null,
                ),
            ).also { suggestion ->
                suggestion.suggestionType =
                    if (isCityCenter) {
                        // A city-center location is typed as a place element rather than as
                        // current location. It still gets the same name and icon.
                        SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT
                    } else {
                        SuggestionType.SUGGESTION_TYPE_CURRENT_LOCATION
                    }
            }

            val name = ViaRiderApplication.getInstance2().localizedResources.getString(
                R.string.your_current_location,
            )
            return LocationSuggestion(
                suggestion = suggestion,
                name = name,
                icon = R.drawable.ic_plex_focus_center,
                isCurrentLocationOutOfZone = isCurrentLocationOutOfZone,
                isCityCenter = isCityCenter,
            )
        }

        // Reached for every status other than OK, including a null status, so callers must handle
        // this exception.
        throw GoogleGeocodeResponseMapperException()
    }
}
