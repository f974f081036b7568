/*
 * Wraps one SerializableSuggestion as an immutable list-row model, so callers usually pass only
 * the suggestion and a list index. Every other field defaults from that suggestion. Getters in the
 * class body then derive a list key, a theme icon color and the text to display.
 */
package via.rider.features.home_search_screen.model

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import com.google.android.gms.maps.model.LatLng
import com.pelvevan.design_system.AppTheme
import via.rider.features.home_search_screen.mapper.SearchResultMapper
import via.rider.model.LocationSource
import via.rider.model.SelectionTypeMapper
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.model.SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT
import via.rider.model.SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT
import via.rider.model.SuggestionType.SUGGESTION_TYPE_CURRENT_LOCATION
import via.rider.model.SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT

/**
 * Default values are evaluated from odlStateMachineModel or from earlier parameters. Passing
 * suggestionType explicitly therefore changes selectionType, but it does not change isRecent,
 * isCurrentLocation or isOneLineFavorite, which read the suggestion directly. If neither placeId
 * nor the favorite id is present, id becomes the text "null".
 */
@Immutable
data class SearchResultItemUiModel(
    val odlStateMachineModel: SerializableSuggestion,
    val id: String? = (odlStateMachineModel.placeId ?: odlStateMachineModel.serializableFavorite.id).toString(),
    val name: String? =
        odlStateMachineModel.serializableFavorite?.name
            ?: odlStateMachineModel.serializableFavorite?.desc
            ?: odlStateMachineModel.serializableFavorite?.shortName
            ?: odlStateMachineModel.serializableFavorite?.shortAddress,
    val description: String? = SearchResultMapper.mapDescription(odlStateMachineModel),
    val favoriteType: Int? = odlStateMachineModel.serializableFavorite?.type,
    val icon: Int? = odlStateMachineModel.poiModel?.iconResource,
    val latLng: LatLng? = (odlStateMachineModel.serializableFavorite?.latLng
        ?: odlStateMachineModel.poiModel?.latLng)?.googleStyleLatLng,
    val listIndex: Int = 0,
    val isRecent: Boolean = odlStateMachineModel.suggestionType == SUGGESTION_TYPE_ADDRESS_ELEMENT,
    val isCurrentLocation: Boolean = odlStateMachineModel.suggestionType == SUGGESTION_TYPE_CURRENT_LOCATION,
    val isOneLineFavorite: Boolean = odlStateMachineModel.suggestionType == SUGGESTION_TYPE_AIRPORT_ELEMENT || odlStateMachineModel.suggestionType == SUGGESTION_TYPE_MANUAL_ELEMENT,
    val suggestionType: SuggestionType = odlStateMachineModel.suggestionType,
    val selectionType: LocationSource = SelectionTypeMapper.map(suggestionType),
    val dataSource: String? = odlStateMachineModel.dataSource,
    val showOriginGreyedOutAddress: Boolean? = null,

    val isCityCenter: Boolean = false,
) {
    // Favorite type 2 is home, 1 is work
    val listItemKey: String =
        when {
            // Branches are checked top to bottom, so home and work outrank every flag below them.
            favoriteType == 2 -> "listItemHome"
            favoriteType == 1 -> "listItemWork"
            isCurrentLocation || isCityCenter -> "listItemCurrentLocation"
            // The index keeps keys distinct within a list; listIndex 3 gives
            // "listItemFavorite_3_".
            isOneLineFavorite -> "listItemFavorite_${listIndex}_"
            isRecent -> "listItemRecent_${listIndex}_"
            else -> "listItemSuggestion_${listIndex}_"
        }

    val iconColor: Color
    // The getter is Composable because it reads theme colors. A city-center row shares the
    // current-location key but still gets the default color.
    @Composable
    get() = if (isCurrentLocation) {
        AppTheme.colors.currentLocationIconColor()
    } else {
        AppTheme.colors.defaultIconColor()
    }

    /**
     * True for a home or work favorite that has no name of its own.
     */
    val isUnnamedFavorite: Boolean
        get() {
            val isHomeOrWork =
                favoriteType == 2 || favoriteType == 1

            // This reads the favorite's raw name, not the name fallback chain, so a home favorite
            // that has only desc still counts as unnamed.
            return isHomeOrWork && odlStateMachineModel.serializableFavorite.name == null
        }

    val descriptionOrName: String?
        get() =
            if (description.isNullOrBlank()) {
                // A null or blank description falls back to name, which may itself be null.
                name
            } else {
                description
            }
}
