package via.rider.controllers

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import via.rider.ViaRiderApplication
import via.rider.features.poi.model.POISearchModel
import via.rider.model.SerializableFavorite
import via.rider.repository.PredefinedSuggestedPoisModuleEntryPoint
import via.rider.repository.PredefinedSuggestedPoisRepository

/**
 * Keeps the POIs suggested to the rider (the predefined suggested POIs of the last empty search)
 * while [lifecycleOwner] is started, and offers them as favorites of the home search.
 */
class PoiSuggestionsController(
    application: ViaRiderApplication,
    lifecycleOwner: LifecycleOwner,
) {
    private val predefinedSuggestedPoisRepository: PredefinedSuggestedPoisRepository =
        PredefinedSuggestedPoisModuleEntryPoint.getPredefinedSuggestedPoisModuleEntryPoint(application)
            .predefinedSuggestedPoisRepository

    @Volatile
    private var pois: List<POISearchModel> = predefinedSuggestedPoisRepository.predefinedSuggestedPois.value

    init {
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                predefinedSuggestedPoisRepository.predefinedSuggestedPois.collect { pois = it }
            }
        }
    }

    /** The POIs suggested so far; empty before the first POI search. */
    fun getAllPOIs(): List<POISearchModel> = pois

    /**
     * The POI as a custom favorite (type 0): its title is the name, and its address (or, without
     * one, its title) the description.
     */
    fun toFavorite(poi: POISearchModel): SerializableFavorite =
        SerializableFavorite(
            latitude = poi.latLng.lat,
            longitude = poi.latLng.lng,
            desc = poi.address ?: poi.title,
            type = 0,
            name = poi.title,
            fullAddress = poi.address,
        )
}
