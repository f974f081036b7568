/*
 * Keeps one field's query in a state flow that starts empty; both setters overwrite it, and
 * collectors of queryFlow get the latest text, with equal repeats skipped.
 */
package via.rider.features.home_search_screen.usecase.data_sources

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The text typed into one search field (origin or destination). */
class QueryDataSource {
    private val mutableQueryFlow = MutableStateFlow("")

    val queryFlow: StateFlow<String> = mutableQueryFlow.asStateFlow()

    fun setQuery(query: String) {
        mutableQueryFlow.value = query
    }

    fun updateQuery(query: String) = setQuery(query)
}
