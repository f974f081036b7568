package via.rider.features.home_search_screen.usecase.state_machine

import javax.inject.Inject
import android.content.Context
import android.content.Intent
import via.rider.activities.favorite.search.FavoritePickerActivity
import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion
import via.smvvm.ActionEvent

/**
 * The favorite action of a focused search row. An unnamed home or work slot opens the favorite
 * picker to set it; any other row is offered to the view as a point to save among the favorites.
 */
class SearchStateFocused @Inject constructor() {
    fun favorite(
        context: Context,
        suggestion: SerializableSuggestion,
        viewActionHandler: (ActionEvent<Any>) -> Unit,
    ) {
        val favorite = suggestion.serializableFavorite
        val isUnnamedHomeOrWork =
            (favorite.type == FAVORITE_TYPE_HOME || favorite.type == FAVORITE_TYPE_WORK) && favorite.name.isNullOrEmpty()
        if (isUnnamedHomeOrWork) {
            context.startActivity(
                Intent(context, FavoritePickerActivity::class.java)
                    .putExtra(EXTRA_FAVORITE_ACTION, FAVORITE_ACTION_ADD)
                    .putExtra(EXTRA_FAVORITE_ADDRESS_TYPE, favorite.type),
            )
            return
        }
        val pointToSave =
            SerializableFavorite(
                favorite.latitude,
                favorite.longitude,
                favorite.desc,
                FAVORITE_TYPE_CUSTOM,
                favorite.name ?: favorite.desc,
                favorite.fullAddress,
            )
        viewActionHandler(ActionEvent(ACTION_SAVE_FAVORITE_POINT, pointToSave))
    }

    companion object {
        const val ACTION_SAVE_FAVORITE_POINT = "save_favorite_point"

        private const val EXTRA_FAVORITE_ACTION = "extra.favorite.action"
        private const val EXTRA_FAVORITE_ADDRESS_TYPE = "extra.favorite.address.type"

        /** The picker's action for adding a favorite (0 edits an existing one). */
        private const val FAVORITE_ACTION_ADD = 1

        private const val FAVORITE_TYPE_CUSTOM = 0
        private const val FAVORITE_TYPE_WORK = 1
        private const val FAVORITE_TYPE_HOME = 2
    }
}
