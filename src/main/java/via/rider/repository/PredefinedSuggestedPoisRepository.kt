package via.rider.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import via.rider.features.poi.model.POISearchModel

/** The POIs the server suggests before the rider types anything (the first page of an empty search). */
@Singleton
class PredefinedSuggestedPoisRepository @Inject constructor() {
    private val pois = MutableStateFlow<List<POISearchModel>>(emptyList())

    val predefinedSuggestedPois: StateFlow<List<POISearchModel>> = pois

    fun setPredefinedSuggestedPois(list: List<POISearchModel>) {
        pois.value = list
    }
}
