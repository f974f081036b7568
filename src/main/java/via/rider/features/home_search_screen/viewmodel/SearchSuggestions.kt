/*
 * Helpers for paging location suggestions: new suggestions are appended after the existing ones,
 * optionally stamped with a category icon, and a page count tells whether paging applies.
 */
package via.rider.features.home_search_screen.viewmodel

import via.rider.features.home_search_screen.model.LocationSuggestion

internal fun mergeSuggestions(
    currentSuggestions: List<LocationSuggestion>?,
    nextSuggestions: List<LocationSuggestion>,
    categoryIconRes: Int?,
): List<LocationSuggestion> =
    currentSuggestions.orEmpty() + nextSuggestions.applyCategoryIcon(categoryIconRes)

/**
 * A null count is treated as 0, so null or 1 gives false and 2 gives true.
 */
internal fun hasMultiplePages(totalPages: Int?): Boolean = (totalPages ?: 0) > 1

/**
 * A null icon returns the list unchanged. Otherwise every suggestion is copied with its icon
 * replaced.
 */
internal fun List<LocationSuggestion>.applyCategoryIcon(
    categoryIconRes: Int?,
): List<LocationSuggestion> =
    categoryIconRes
        ?.let { res -> this.map { it.copy(icon = res) } }
        ?: this
