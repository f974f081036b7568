/*
 * Builds one fixed home favorite suggestion when the file loads, and hands every caller that same
 * instance.
 */
package via.rider.features.home_search_screen.model

import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion

private val HOME_ITEM: SearchResultItemUiModel =
    SearchResultItemUiModel(
        odlStateMachineModel =
            SerializableSuggestion(
                SerializableFavorite(0.0, 0.0, "123 Sample Ave.", -1, "Home")
            )
    )

/**
 * Returns the shared instance rather than building a new model on each call.
 */
fun getHomeItem(): SearchResultItemUiModel = HOME_ITEM
