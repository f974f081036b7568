package via.rider.features.home_search_screen.usecase

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import via.rider.features.home_search_screen.mapper.CategoryChipMapper
import via.rider.features.home_search_screen.model.CategoryChipUiModel
import via.rider.features.poi.entity.PlaceTypeConfiguration
import via.rider.features.poi.repository.PoiTypesLocalRepository

/** A location category of the home search is a POI place type. */
typealias LocationCategory = PlaceTypeConfiguration

typealias LocationChipModel = CategoryChipUiModel

/** Turns the location categories into the chips shown above the search results, in their order. */
class GetLocationCategoryChipsUseCase(
    private val mapper: CategoryChipMapper,
    private val poiTypesLocalRepository: PoiTypesLocalRepository,
) {
    @Inject
    constructor(
        @ApplicationContext context: Context,
        poiTypesLocalRepository: PoiTypesLocalRepository,
    ) : this(CategoryChipMapper(context.resources), poiTypesLocalRepository)

    fun toChips(categories: List<LocationCategory>): List<LocationChipModel> = categories.map(mapper::toCategoryChip)

    /** The chips of the place types saved so far; empty before the first fetch. */
    fun getDefaultCategories(): List<LocationChipModel> = toChips(poiTypesLocalRepository.get().orEmpty())

    /** Emits the chips again each time the saved place types change. */
    fun observeCategories(): Flow<List<LocationChipModel>> =
        flow { poiTypesLocalRepository.placeTypesFlow.collect(ObserveMapCollector(this, this@GetLocationCategoryChipsUseCase)) }
}
