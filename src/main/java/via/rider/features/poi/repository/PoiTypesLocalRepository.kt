package via.rider.features.poi.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import via.rider.features.poi.entity.PlaceTypeConfiguration

/** Holds the POI place types last fetched from the server for this run of the app. */
@Singleton
class PoiTypesLocalRepository @Inject constructor() {
    @Volatile
    private var placeTypes: List<PlaceTypeConfiguration>? = null

    private val mutablePlaceTypesFlow = MutableStateFlow<List<PlaceTypeConfiguration>>(emptyList())

    /** The saved place types; an empty list before the first fetch. */
    val placeTypesFlow: StateFlow<List<PlaceTypeConfiguration>> = mutablePlaceTypesFlow.asStateFlow()

    /** The place types keyed by their type id; empty before the first fetch. */
    val locationCategories: Map<String, PlaceTypeConfiguration>
        get() = placeTypes.orEmpty().associateBy { it.typeId }

    fun get(): List<PlaceTypeConfiguration>? = placeTypes

    /** True once place types were fetched in this run. */
    fun isValid(): Boolean = placeTypes != null

    fun save(types: List<PlaceTypeConfiguration>) {
        placeTypes = types
        mutablePlaceTypesFlow.value = types
    }

    fun getPoiTypes(): Map<String, PlaceTypeConfiguration> = locationCategories

    /** The place types shown at this zoom level: from their minimum zoom (or any) up to their maximum. */
    fun getPlaceTypes(zoomLevel: Float): List<PlaceTypeConfiguration> =
        placeTypes.orEmpty().filter { zoomLevel >= (it.zoomLevelMin ?: 0f) && zoomLevel <= it.zoomLevelMax }
}
