/*
 * Holds one page of POI suggestions with its optional paged result; the defaults of an empty list
 * and null stand for no results.
 */
package via.rider.features.home_search_screen.viewmodel

import via.rider.features.poi.model.POISearchModel
import via.rider.model.SerializableSuggestion
import via.rider.viewmodel.PagedResult

internal data class PoiSuggestionsPage(
    val suggestions: List<SerializableSuggestion> = emptyList(),
    val pagedResult: PagedResult<List<POISearchModel>>? = null,
)
