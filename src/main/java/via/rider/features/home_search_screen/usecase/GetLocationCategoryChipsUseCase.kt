package via.rider.features.home_search_screen.usecase

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import via.rider.features.home_search_screen.mapper.CategoryChipMapper
import via.rider.features.home_search_screen.model.CategoryChipUiModel
import via.rider.features.poi.entity.PlaceTypeConfiguration

/** A location category of the home search is a POI place type. */
typealias LocationCategory = PlaceTypeConfiguration

typealias LocationChipModel = CategoryChipUiModel

/** Turns the location categories into the chips shown above the search results, in their order. */
class GetLocationCategoryChipsUseCase(private val mapper: CategoryChipMapper) {
    @Inject
    constructor(@ApplicationContext context: Context) : this(CategoryChipMapper(context.resources))

    fun toChips(categories: List<LocationCategory>): List<LocationChipModel> = categories.map(mapper::toCategoryChip)
}
