/*
 * Holds the latest current-location suggestion app-wide. save replaces the value and collectors of
 * currentLocationSuggestionFlow receive it; the value is null until the first save.
 */
package via.rider.features.home_search_screen.usecase.data_sources

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import via.rider.features.home_search_screen.model.LocationSuggestion

/** The last "current location" suggestion resolved from the device location. */
@Singleton
class CurrentLocationSuggestionDataSource @Inject constructor() {
    private val mutableSuggestion = MutableStateFlow<LocationSuggestion?>(null)

    val currentLocationSuggestionFlow: StateFlow<LocationSuggestion?> = mutableSuggestion.asStateFlow()

    fun save(suggestion: LocationSuggestion) {
        // A suggestion equal to the current one, compared as a data class, is not emitted again.
        mutableSuggestion.value = suggestion
    }
}
