/*
 * Wraps one SerializableSuggestion for display. The constructor defaults copy the name, icon,
 * description and selection source once, while the getters read the type, coordinates and favorite
 * type from the suggestion on each access. listItemKey turns these into the list keys that
 * SearchResultsList combines with its section and row position.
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

/** One row of the home search list, built from the suggestion it shows. */
@Immutable
data class LocationSuggestion(
    val suggestion: SerializableSuggestion,
    val name: String? =
        suggestion.serializableFavorite.name
            ?: suggestion.serializableFavorite.desc
            ?: suggestion.serializableFavorite.shortName
            ?: suggestion.serializableFavorite.shortAddress,
    val icon: Int? = suggestion.poiModel?.iconResource,
    val description: String? = SearchResultMapper.mapDescription(suggestion),
    val locationSelectionOption: LocationSource = SelectionTypeMapper.map(suggestion.suggestionType),
    val showOriginGreyedOutAddress: Boolean? = null,
    val isCurrentLocationOutOfZone: Boolean = false,
    val isCityCenter: Boolean = false,
    val listIndex: Int = 0,
) {
    /**
     * Keeps every other default. A null selectionType falls back to SelectionTypeMapper.parse of
     * the suggestion type, whereas the primary constructor's default uses SelectionTypeMapper.map.
     */
    constructor(serializableAddress: SerializableSuggestion, selectionType: LocationSource?) :
        this(serializableAddress, locationSelectionOption = selectionType ?: SelectionTypeMapper.parse(serializableAddress.suggestionType))

    /**
     * The place id wins over the favorite id; the result is null only when both are missing.
     */
    val id: String? get() = (suggestion.placeId ?: suggestion.serializableFavorite.id)?.toString()
    val suggestionType: SuggestionType get() = suggestion.suggestionType
    val selectionType: LocationSource get() = locationSelectionOption
    val latLng: LatLng? get() = suggestion.serializableFavorite.let { LatLng(it.latitude, it.longitude) }
    val address: String get() = suggestion.serializableFavorite.desc.orEmpty()
    private val favoriteType: Int get() = suggestion.serializableFavorite.type
    val isRecent: Boolean get() = suggestionType == SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT
    val isCurrentLocation: Boolean get() = suggestionType == SuggestionType.SUGGESTION_TYPE_CURRENT_LOCATION
    /**
     * Airport and manually entered elements take the favorite key, not the recent or suggestion
     * one.
     */
    private val isOneLineFavorite: Boolean
        get() = suggestionType == SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT || suggestionType == SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT

    // Favorite type 2 is home, 1 is work
    val listItemKey: String
        get() = when {
            // The checks run in this order, so a home favorite keeps listItemHome whatever its
            // suggestion type. Only the last three keys carry the position; for example, a recent
            // at listIndex 2 gives listItemRecent_2_.
            favoriteType == 2 -> "listItemHome"
            favoriteType == 1 -> "listItemWork"
            isCurrentLocation || isCityCenter -> "listItemCurrentLocation"
            isOneLineFavorite -> "listItemFavorite_${listIndex}_"
            isRecent -> "listItemRecent_${listIndex}_"
            else -> "listItemSuggestion_${listIndex}_"
        }

    val iconColor: Color
        /**
         * The getter is composable because it reads theme colors, so it can only be read during
         * composition.
         */
        @Composable
        get() = if (isCurrentLocation) AppTheme.colors.currentLocationIconColor() else AppTheme.colors.defaultIconColor()

    /** A home or work favorite that has no name of its own. */
    val isUnnamedFavorite: Boolean
        get() = (favoriteType == 2 || favoriteType == 1) && suggestion.serializableFavorite.name == null
}
