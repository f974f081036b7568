/*
 * States a search can be in: idle, failed with its throwable, or holding loaded suggestions.
 */
package via.rider.activities.favorite.search

import via.rider.model.SerializableSuggestion

sealed class SearchResultState {
    object Idle : SearchResultState()
    data class Error(val throwable: Throwable) : SearchResultState()
    data class LoadedResults(val results: List<SerializableSuggestion>) : SearchResultState()
}
