/*
 * Filters lists of favorites and suggestions. Items can be kept by a case-insensitive match of the
 * query against desc or name, or kept only when they lie at least a given distance from a point.
 */
package via.rider.features.home_search_screen.extension

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion
import via.rider.util.TextFormatUtils

private fun <T : SerializableFavorite> matchesAddressQuery(item: T, query: String): Boolean {
    val textFormatUtils = TextFormatUtils
    return with(textFormatUtils) { item.desc.containsIgnoreCase(query) ||
        item.name.containsIgnoreCase(query) }
}
fun <T : SerializableFavorite> List<T>.filterAddressesByQuery(
    query: String,
): List<T> = filter { query.isEmpty() || matchesAddressQuery(it, query) }

fun List<SerializableSuggestion>?.filterSuggestionsByDistance(locationForFilter: LatLng?, filterDistance: Int?  = 300): List<SerializableSuggestion> {
    // A null or empty list, a missing location, or a null or non-positive distance yields an empty
    // list, not the input list.
    return if (this.isNullOrEmpty() || locationForFilter == null || (filterDistance == null) || filterDistance <= 0) {
        emptyList()
    } else {
        this
            .filter { it.isOutsideDistance(locationForFilter, filterDistance)}
            .toList()
    }
}

fun <T : SerializableSuggestion> List<T>.filterSuggestionsByQuery(
    query: String,
): List<T> = filter { query.isEmpty() || matchesAddressQuery(it.serializableFavorite, query) }
fun SerializableSuggestion?.isOutsideDistance(locationForFilter: LatLng?,  filterDistance: Int = 300): Boolean {
    // Null suggestions and favorite header rows count as outside, so the distance filter keeps
    // them.
    if ((this == null) || this.serializableFavorite.isHeaderForFavorite) {
        return true
    }

    val suggestionLatLng = this.serializableFavorite?.latLng ?: return true

    val distanceBetween = SphericalUtil.computeDistanceBetween(locationForFilter, suggestionLatLng.googleStyleLatLng)

    // The distance is in meters and the bound is inclusive. With the default of 300, a suggestion
    // 250 m away is dropped and one exactly 300 m away is kept.
    return distanceBetween >= filterDistance
}
