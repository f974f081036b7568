/*
 * Immutable pagination state for a selected category's points of interest. Each transition returns
 * a copy, so callers must store the returned value.
 */
package via.rider.features.home_search_screen.viewmodel

import via.rider.features.home_search_screen.model.CategoryChipUiModel
import via.rider.frontend.entity.location.ViaLatLng

data class CategoryPoiPaginationState(
    val categoryTypeId: String? = null,
    val categoryIconRes: Int? = null,
    val currentPage: Int = 0,
    val totalPages: Int = 0,
    val isLoadingNextPage: Boolean = false,
    val userLocation: ViaLatLng? = null
) {
    /**
     * An example: with currentPage 1 and totalPages 3 this is true, and with currentPage 2 it is
     * false. It is also false for totalPages 0, with no category, or while a load runs, which
     * stops a second request.
     */
    val hasMorePages: Boolean
        get() = categoryTypeId != null && !isLoadingNextPage && currentPage < totalPages - 1

    val nextPage: Int
        get() = currentPage + 1

    fun startLoadingNextPage(): CategoryPoiPaginationState =
        copy(isLoadingNextPage = true)

    fun stopLoadingNextPage(): CategoryPoiPaginationState =
        copy(isLoadingNextPage = false)

    /**
     * Recording a page result also clears the loading flag, so this ends an in-flight load.
     */
    fun withPages(currentPage: Int, totalPages: Int): CategoryPoiPaginationState =
        copy(currentPage = currentPage, totalPages = totalPages, isLoadingNextPage = false)

    /**
     * Builds a fresh state that ignores the receiver's fields. A null category leaves
     * categoryTypeId null, so hasMorePages stays false.
     */
    fun forCategory(
        category: CategoryChipUiModel?,
        categoryIconRes: Int?,
        currentPage: Int,
        totalPages: Int,
        userLocation: ViaLatLng?
    ): CategoryPoiPaginationState = CategoryPoiPaginationState(
        categoryTypeId = category?.typeId,
        categoryIconRes = categoryIconRes,
        currentPage = currentPage,
        totalPages = totalPages,
        isLoadingNextPage = false,
        userLocation = userLocation
    )
}
