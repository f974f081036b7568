/*
 * Each onSearchQueryChanged call cancels the running searchJob. It then either resets the state to
 * Idle or launches a job in viewModelScope. That job waits out the debounce, searches around
 * RiderActivity's current location, and writes LoadedResults or Error into the state flow that
 * searchResults exposes. Dependencies builds the suggestion use cases from application singletons.
 */
package via.rider.activities.favorite.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import via.rider.ViaRiderApplication
import via.rider.activities.RiderActivity
import via.rider.features.city.CityManagerProvider
import via.rider.features.home_search_screen.usecase.GetGoogleSuggestionsUseCase
import via.rider.features.home_search_screen.usecase.GetPoisSuggestionsUseCase
import via.rider.features.poi.di.PoiInternalEntryPoint
import via.rider.infra.logging.ViaLogger
import via.rider.repository.repository.RepositoriesContainer

/**
 * The search of the favorite picker: each query typed (after a short pause) is searched for
 * places around the rider, and the outcome is published in [searchResults]. A newer query
 * cancels the search of the previous one; a blank query goes back to [SearchResultState.Idle].
 */
class FavoritePickerViewModel(application: Application) : AndroidViewModel(application) {

    /** Builds what the search needs from the application's singleton bindings. */
    internal class Dependencies {
        /**
         * Builds a new use case on every call from the POI entry point and repository singletons;
         * nothing is cached between calls.
         */
        fun getPoisSuggestionsUseCase(): GetPoisSuggestionsUseCase {
            val poiEntryPoint = PoiInternalEntryPoint.getInstance()
            return GetPoisSuggestionsUseCase(
                ViaRiderApplication.getInstance(),
                RepositoriesContainer.getInstance().featureToggleRepository,
                poiEntryPoint.getPoiTypesLocalRepository(),
                poiEntryPoint.getPoiRepository(),
                poiEntryPoint.getLocationCategoriesToggleUseCase(),
            )
        }

        fun getGoogleSuggestionsUseCase(): GetGoogleSuggestionsUseCase =
            GetGoogleSuggestionsUseCase(ViaRiderApplication.getInstance(), CityManagerProvider.get())
    }

    internal val dependencies = Dependencies()

    /**
     * Starts as Idle; only the read-only view leaves the class, so the state changes only here.
     */
    private val searchResultsState = MutableStateFlow<SearchResultState>(SearchResultState.Idle)
    val searchResults: StateFlow<SearchResultState> = searchResultsState.asStateFlow()

    /**
     * Holds the job launched for the latest non-blank query; each query change cancels it first.
     */
    private var searchJob: Job? = null

    fun onSearchQueryChanged(query: String) {
        searchJob?.cancel()
        // Trimming makes a query of only spaces count as blank, so "  " resets to Idle without a
        // search.
        val trimmed = query.trim()
        if (trimmed.isEmpty()) {
            searchResultsState.value = SearchResultState.Idle
            return
        }
        searchJob = viewModelScope.launch {
            // A new keystroke within 300 ms cancels this job during the delay, so only the last
            // query of a burst gets searched.
            delay(QUERY_DEBOUNCE_MILLIS)
            searchResultsState.value = try {
                SearchResultState.LoadedResults(reqPoiResults(trimmed, RiderActivity.getCurrentLocation()))
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.warning("Favorite search failed: ${e.message}")
                SearchResultState.Error(e)
            }
        }
    }

    private companion object {
        const val QUERY_DEBOUNCE_MILLIS = 300L
        val logger: ViaLogger = ViaLogger.getLogger(FavoritePickerViewModel::class.java)
    }
}
