/*
 * Fetches one page of point-of-interest search results for a text query and turns them into
 * serializable suggestions, but only when the POI overlay toggle is on. execute reads the toggle,
 * loads the place type configurations, and calls getPagedPoiSuggestions. That method queries the
 * repository with the app locale and a fixed page size, maps each returned POI to a search model,
 * and wraps the models with the response's paging data. The paged result, or null when the toggle
 * is off, goes to onPageLoaded before the suggestions are returned.
 */
package via.rider.features.home_search_screen.usecase

import javax.inject.Inject
import via.rider.ViaRiderApplication
import via.rider.common.tryValues
import via.rider.common.validValues
import via.rider.features.home_search_screen.mapper.SuggestionMapper
import via.rider.features.poi.entity.PlaceTypeConfiguration
import via.rider.features.poi.mapper.PoiSearchModelMapper
import via.rider.features.poi.model.POISearchModel
import via.rider.features.poi.repository.PoiRepository
import via.rider.features.poi.repository.PoiTypesLocalRepository
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.response.poi.GetPoiResponse
import via.rider.infra.utils.LocaleUtils
import via.rider.model.SerializableSuggestion
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.viewmodel.PagedResult

class GetPoisSuggestionsUseCase @Inject constructor(
    private val application: ViaRiderApplication,
    private val featureToggleRepository: LocalFeatureToggleRepository,
    private val poiTypesLocalRepository: PoiTypesLocalRepository,
    private val poiRepository: PoiRepository,
    private val isLocationCategoriesEnabledUseCase: LocationCategoriesToggleUseCase
) {

    companion object {
        /**
         * Fixed page size sent with every query, so pageNum counts pages of 30 results.
         */
        private const val DEFAULT_POI_MAX_RESULTS = 30
    }

    private suspend fun getPagedPoiSuggestions(
        query: String,
        allPoiTypes: Map<String, PlaceTypeConfiguration>,
        userLocation: ViaLatLng?,
        selectedPlaceType: String?,
        pageNum: Int
    ): PagedResult<List<POISearchModel>> {
        // The locale comes from the application context, so result language follows the app's
        // current locale rather than anything in the query.
        val locale = LocaleUtils.getLocale(application)
        val getPoiResponse = poiRepository.getPOIsByQuery(
            locale = locale,
            pageSize = DEFAULT_POI_MAX_RESULTS,
            pageNumber = pageNum,
            query = listOf(query),
            userLocation = userLocation,
            objectTypeNames = if (selectedPlaceType != null) listOf(selectedPlaceType) else emptyList()
        )
        // page and totalPages are taken from the response rather than the requested pageNum, so
        // callers see what the server actually returned.
        return PagedResult(
            result = mapToSearchModels(getPoiResponse, allPoiTypes),
            page = getPoiResponse.pageNum,
            totalPages = getPoiResponse.pageTotal,
            userLocation = userLocation
        )
    }

    private fun  mapToSearchModels(
        getPoiResponse: GetPoiResponse,
        allPoiTypes: Map<String, PlaceTypeConfiguration>
    ): List<POISearchModel> {
        val poiObjects = getPoiResponse.poiObjects
        // A null poiObjects list yields an empty result rather than null. Each mapping runs inside
        // runCatching, so an exception from one POI is captured as a Result instead of aborting
        // the whole page.
        return poiObjects?.map {
            runCatching {
                PoiSearchModelMapper.toSearchModel(
                    allPoiTypes, it, isLocationCategoriesEnabledUseCase.isLocationCategoriesEnabled()
                )
            }
        }?.tryValues()?.validValues() ?: emptyList()
    }

    suspend fun execute(
        query: String,
        currentUserLocation: ViaLatLng?,
        placeTypeId: String? = null,
        pageNumber: Int = 0,
        onPageLoaded: (PagedResult<List<POISearchModel>>?) -> Unit
    ): List<SerializableSuggestion>? {
        // When the overlay toggle is off, no repository call is made and pois stays null.
        val pois = if(featureToggleRepository.isShowPoiOverlay) getPagedPoiSuggestions(query = query,
                                        allPoiTypes = poiTypesLocalRepository.getPoiTypes(),
                                        userLocation = currentUserLocation,
                                        selectedPlaceType = placeTypeId,
                                        pageNum = pageNumber) else null

        // The callback runs before mapping to suggestions, and it receives null when the toggle is
        // off.
        onPageLoaded(pois)
        return SuggestionMapper.fromPois(pois?.result)
    }
}
