package via.rider.features.poi.repository

import javax.inject.Inject
import javax.inject.Singleton
import via.rider.features.poi.entity.PlaceTypeConfiguration

/** Holds the POI place types last fetched from the server for this run of the app. */
@Singleton
class PoiTypesLocalRepository @Inject constructor() {
    @Volatile
    private var placeTypes: List<PlaceTypeConfiguration>? = null

    /** The place types keyed by their type id; empty before the first fetch. */
    val locationCategories: Map<String, PlaceTypeConfiguration>
        get() = placeTypes.orEmpty().associateBy { it.typeId }

    fun get(): List<PlaceTypeConfiguration>? = placeTypes

    fun save(types: List<PlaceTypeConfiguration>) {
        placeTypes = types
    }

    fun getPoiTypes(): Map<String, PlaceTypeConfiguration> = locationCategories

    /** The place types shown at this zoom level: from their minimum zoom (or any) up to their maximum. */
    fun getPlaceTypes(zoomLevel: Float): List<PlaceTypeConfiguration> =
        placeTypes.orEmpty().filter { zoomLevel >= (it.zoomLevelMin ?: 0f) && zoomLevel <= it.zoomLevelMax }
}
