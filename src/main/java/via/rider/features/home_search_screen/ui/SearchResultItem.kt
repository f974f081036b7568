/*
 * Renders one row of the home search results from a LocationSuggestion and sends taps on it to the
 * screen's view models. The composable takes the hosting MapActivity from the composition context
 * and gets InteractionsViewModel and SuggestionsListViewModel through Hilt. It then passes these
 * to plain private handlers, which run their logic outside composition. A tap on the cell hides
 * the keyboard and then either starts saving an unnamed favorite or selects the suggestion. An
 * optional trailing icon either shows a point of interest on the map or offers to save a recent
 * item as a favorite.
 */
package via.rider.features.home_search_screen.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.molecule.PlexCell

import hinwech.neumunster.R

import via.rider.activities.MapActivity
import via.rider.features.home_search_screen.model.LocationSuggestion
import via.rider.features.home_search_screen.viewmodel.InteractionsViewModel
import via.rider.features.home_search_screen.viewmodel.SuggestionsListViewModel
import via.rider.infra.utils.KeyboardUtils
import via.rider.util.ViewIdUtil

@Composable
fun SearchResultItem(
    searchListItem: LocationSuggestion,
    showDescription: Boolean = false,
    showPoiButton: Boolean = false,
) {
    // The hard cast throws ClassCastException under any other context, so this row can only be
    // hosted inside MapActivity.
    val mapActivity = LocalContext.current as MapActivity
    // hiltViewModel resolves against the current ViewModelStoreOwner, so every row under the same
    // owner shares these instances rather than getting its own.
    val interactionsViewModel = hiltViewModel<InteractionsViewModel>()
    val suggestionsListViewModel = hiltViewModel<SuggestionsListViewModel>()

    // Items without a name are not shown
    val itemName = searchListItem.name ?: return
    // Suggestions without their own icon fall back to the generic outline search icon.
    val iconRes = searchListItem.icon ?: R.drawable.ic_plex_defult_search_item_outline
    // Padding is set on top, bottom and end only, so the row's start edge sits flush with its
    // parent.
    Row(
        modifier =
            Modifier
                .testTag("SearchResultItem")
                .padding(
                    top =
                        PlexTheme
                            .dimensions()
                            .itemPadding(),
                    bottom =
                        PlexTheme
                            .dimensions()
                            .itemPadding(),
                    end =
                        PlexTheme
                            .dimensions()
                            .itemPadding(),
                ).fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // weight(1f) gives the cell all width left after the trailing icon, which keeps its fixed
        // 18 or 20 dp size.
        PlexCell(
            modifier =
                Modifier
                    .weight(1f)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication =
                            ripple(
                                bounded = true,
                                color = PlexTheme.colors().rippleColor(),
                            ),
                    ) {
                        // Only the cell carries this handler; the trailing icons are siblings with
                        // their own clickables, so tapping them never selects the suggestion.
                        handleItemClick(mapActivity, interactionsViewModel, suggestionsListViewModel, searchListItem)
                    }.semantics(mergeDescendants = false) {
                        role = Role.Button
                    },
            leading = { itemIcon(iconRes, searchListItem) },
            title = {
                itemName(searchListItem, itemName)
            },
            subtitle = {
                itemDescription(showDescription, searchListItem)
            },
            leadingPadding =
                PaddingValues(
                    vertical =
                        PlexTheme
                            .dimensions()
                            .cellVerticalPadding(),
                ),
            contentPadding =
                PaddingValues(
                    start = 0.dp,
                    end =
                        PlexTheme
                            .dimensions()
                            .contentEndPadding(),
                ),
        )
        // The map button wins over the favorite button, so a recent item with showPoiButton set
        // shows only the map icon; when both are false no trailing icon is drawn.
        if (showPoiButton) {
            Icon(
                painter = painterResource(id = R.drawable.ic_map),
                contentDescription = stringResource(id = R.string.talkback_show_poi_on_map),
                modifier =
                    Modifier
                        .size(18.dp)
                        .clickable {
                            // This icon uses the default click indication, unlike the cell's
                            // bounded themed ripple.
                            showPoiOnMap(mapActivity, interactionsViewModel, searchListItem)
                        }.semantics(mergeDescendants = false) {
                            role = Role.Button
                        },
                tint = PlexTheme.colors().secondaryContentColor(),
            )
        } else if (searchListItem.isRecent) {
            Icon(
                painter = painterResource(id = R.drawable.ic_plex_favorite_outline),
                contentDescription = stringResource(id = R.string.talkback_add_to_favorites),
                modifier =
                    Modifier
                        .size(20.dp)
                        .clickable {
                            // The lambda receives the point built by the view model and saves it
                            // through the activity's legacy map view model; onFavoriteClicked
                            // decides whether it runs.
                            interactionsViewModel.onFavoriteClicked(mapActivity, searchListItem) { favoritePointToSave ->
                                mapActivity.legacyMapViewModel.saveFavoritePoint(
                                    favoritePointToSave,
                                )
                            }
                        }.semantics(mergeDescendants = false) {
                            role = Role.Button
                        },
                tint = PlexTheme.colors().secondaryContentColor(),
            )
        }
    }
}

/**
 * Handles a tap on the cell; the view models are passed in because hiltViewModel can only be
 * called from composition.
 */
private fun handleItemClick(
    mapActivity: MapActivity,
    interactionsViewModel: InteractionsViewModel,
    suggestionsListViewModel: SuggestionsListViewModel,
    searchListItem: LocationSuggestion,
) {
    // The keyboard is hidden before branching, so it closes for both the favorite path and the
    // selection path.
    KeyboardUtils.hideKeyboard(mapActivity)

    // Unnamed favorites go to the save-favorite flow, and the early return keeps them from being
    // selected as a pickup or destination.
    if (searchListItem.isUnnamedFavorite) {
        interactionsViewModel.onFavoriteClicked(mapActivity, searchListItem) { favoritePointToSave ->
            mapActivity.legacyMapViewModel.saveFavoritePoint(
                favoritePointToSave,
            )
        }
        return
    }
    // Each edited flag is true only when its query has non-whitespace text, e.g. an origin query
    // of "Main St" gives pickupEdited true, while a query of only spaces gives false.
    interactionsViewModel.selectSuggestionWithDefaults(
        suggestion = searchListItem,
        pickupEdited = suggestionsListViewModel.originQuery.value.isNotBlank(),
        destinationEdited = suggestionsListViewModel.destinationQuery.value.isNotBlank(),
    )
}

/**
 * Hands the item to the view model together with the activity, which the view model needs to show
 * the point of interest on the map.
 */
private fun showPoiOnMap(
    mapActivity: MapActivity,
    interactionsViewModel: InteractionsViewModel,
    searchListItem: LocationSuggestion,
) {
    interactionsViewModel.onCategoryPoiMapSelection(mapActivity, searchListItem)
}

@Composable
private fun itemIcon(
    iconRes: Int,
    searchListItem: LocationSuggestion,
) {
    // A null contentDescription keeps the icon out of accessibility output, so screen readers read
    // the item by its title text instead.
    Icon(
        painter = painterResource(id = iconRes),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint = searchListItem.iconColor,
    )
}

@Composable
private fun itemName(
    searchListItem: LocationSuggestion,
    itemName: String,
) {
    // The tag is the item's listItemKey plus a fixed suffix, passed through ViewIdUtil.addPrefix;
    // a key k gives addPrefix("kNameId").
    val searchListItemNameTextViewId = ViewIdUtil.addPrefix("${searchListItem.listItemKey}NameId")
    Text(
        modifier =
            Modifier
                .semantics(mergeDescendants = false) {
                    // testTagsAsResourceId exposes the test tag as a view resource id, so UI
                    // Automator tests can find this text by that id.
                    testTagsAsResourceId = true
                }.testTag(searchListItemNameTextViewId),
        text = itemName,
        color = PlexTheme.colors().primaryTextColor(),
        style = PlexTheme.typography().titleStyle(),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}

@Composable
private fun itemDescription(
    showDescription: Boolean,
    searchListItem: LocationSuggestion,
) {
    // When showDescription is false nothing is emitted, leaving the cell's subtitle slot blank.
    if (showDescription) {
        val searchListItemDescriptionTextViewId =
            ViewIdUtil.addPrefix("${searchListItem.listItemKey}DescriptionId")
        Text(
            modifier =
                Modifier
                    .semantics(mergeDescendants = false) {
                        testTagsAsResourceId = true
                    }.testTag(searchListItemDescriptionTextViewId),
            text = searchListItem.description ?: "",
            color = PlexTheme.colors().secondaryContentColor(),
            style = PlexTheme.typography().subtitleStyle(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
