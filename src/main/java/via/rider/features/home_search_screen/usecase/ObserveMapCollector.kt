package via.rider.features.home_search_screen.usecase

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each emitted category list to chips before passing it downstream.
 */
class ObserveMapCollector(
    private val downstream: FlowCollector<List<LocationChipModel>>,
    private val useCase: GetLocationCategoryChipsUseCase,
) : FlowCollector<List<LocationCategory>> {
    /**
     * Each list is mapped fully before it is emitted, in arrival order. An empty list is still
     * emitted downstream.
     */
    override suspend fun emit(categories: List<LocationCategory>) {
        downstream.emit(useCase.toChips(categories))
    }
}
