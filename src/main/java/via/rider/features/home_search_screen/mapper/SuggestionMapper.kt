/*
 * Converts raw location sources into SerializableSuggestion lists for home search: geocoder
 * addresses, favorites, points of interest and recent addresses. Each function returns an empty
 * list for null input. Addresses are kept only if they carry a place id. Favorites and recents are
 * filtered against the fallback area through GeoUtils.
 */
package via.rider.features.home_search_screen.mapper

import android.location.Address
import via.rider.features.poi.model.POISearchModel
import via.rider.features.polygons.GeoPoint
import via.rider.features.service_area.module.PolygonsUpdateDelegateImpl
import via.rider.model.SerializableAddress
import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.util.GeoUtils

object SuggestionMapper {

    fun fromAddresses(addresses: List<Address>?): List<SerializableSuggestion> {
        if (addresses != null) {
            // Place id and data source are read from the address extras under fixed keys. Missing
            // extras or keys give null.
            val mapped = addresses.map { address ->
                SerializableSuggestion(
                    address = address,
                    placeId = address.extras?.getString(
                        "via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID",
                        null,
                    ),
                    dataSource = address.extras?.getString(
                        "via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_DATA_SOURCE",
                        null,
                    ),
                )
            }

            // Entries whose place id is null or empty are dropped after mapping. For example,
            // three addresses where one lacks the id yield two suggestions.
            return mapped.filter { !it.placeId.isNullOrEmpty() }
        }

        return emptyList()
    }

    fun fromFavorites(
        favorites: List<SerializableFavorite>?,
        manualSelections: List<SerializableSuggestion>?,
    ): List<SerializableSuggestion> {
        if (favorites != null) {
            val filteredFavorites = favorites.filter { favorite ->
                val serviceModule = PolygonsUpdateDelegateImpl.getInstance()
                val fallbackExists = serviceModule.polygons.isNotEmpty()
                // The area check runs only while the polygon delegate holds polygons, so with none
                // loaded every favorite passes. A header favorite passes even outside the fallback
                // area.
                if (fallbackExists) {
                    val latLng = favorite.latLng.polygonStyleLatLng
                    GeoUtils.isInFallbackArea(latLng) || favorite.isHeaderForFavorite
                } else {
                    true
                }
            }

            val mapped = filteredFavorites.map { SerializableSuggestion(it) }

            val combined = mapped.toMutableList()

            // Manual selections are appended after the favorites without any area check. This
            // happens only when the favorites list itself is non-null.
            manualSelections?.let {
                if (it.isNotEmpty()) combined.addAll(it)
            }

            return combined
        }
        return emptyList()
    }

    fun fromPois(pois: List<POISearchModel>?): List<SerializableSuggestion> {
        if (pois != null) {
            return pois.map { SerializableSuggestion(it) }
        }
        return emptyList()
    }

    fun fromRecents(recents: List<SerializableAddress>?): List<SerializableSuggestion> {
        if (recents != null) {
            // Recents are checked against the fallback area without the polygons-loaded guard that
            // favorites use.
            val filtered = recents.filter { address ->
                val point = GeoPoint(address.latitude, address.longitude)
                GeoUtils.isInFallbackArea(point)
            }

            // Every kept recent is typed as an address element.
            return filtered.map { address ->
                SerializableSuggestion(
                    serializableAddress = address,
                    addressType = SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT,
                )
            }
        }
        return emptyList()
    }
}
