package via.rider.features.home_search_screen.model

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.flow.Flow
import via.rider.features.home_search_screen.viewmodel.FocusedFieldViewModel
import via.rider.features.home_search_screen.viewmodel.InteractionsViewModel
import via.rider.features.home_search_screen.viewmodel.SearchFieldAddressContent
import via.rider.model.AddressType

/** The pickup field of the home search, following the committed origin and the shared focus. */
@Composable
fun rememberOriginSearchFieldModel(
    focusedFieldViewModel: FocusedFieldViewModel,
    interactionsViewModel: InteractionsViewModel,
): SearchFieldUiModel = rememberSearchFieldModel(AddressType.PICKUP, focusedFieldViewModel, interactionsViewModel.originSelection)

/** The dropoff field of the home search, following the committed destination and the shared focus. */
@Composable
fun rememberDestinationSearchFieldModel(
    focusedFieldViewModel: FocusedFieldViewModel,
    interactionsViewModel: InteractionsViewModel,
): SearchFieldUiModel = rememberSearchFieldModel(AddressType.DROPOFF, focusedFieldViewModel, interactionsViewModel.destinationSelection)

@Composable
private fun rememberSearchFieldModel(
    addressType: AddressType,
    focusedFieldViewModel: FocusedFieldViewModel,
    selectionFlow: Flow<SearchFieldAddressContent>,
): SearchFieldUiModel {
    val content by remember(selectionFlow) { selectionFlow }.collectAsState(initial = null)
    val focusedField by focusedFieldViewModel.focusedField.collectAsState()
    // The states and the requester outlive recompositions, so the text field keeps its input.
    val textFieldValue = remember(addressType) { mutableStateOf(TextFieldValue()) }
    val isFocused = remember(addressType) { mutableStateOf(false) }
    val focusRequester = remember(addressType) { FocusRequester() }

    LaunchedEffect(focusedField) {
        isFocused.value = focusedField == addressType
    }
    // A new committed selection replaces the text, unless the rider is typing in the field.
    LaunchedEffect(content?.text) {
        val text = content?.text ?: return@LaunchedEffect
        if (!isFocused.value) {
            textFieldValue.value = TextFieldValue(text, TextRange(text.length))
        }
    }

    val current = content
    return SearchFieldUiModel(
        addressType = addressType,
        textFieldValue = textFieldValue,
        isFocused = isFocused,
        isLocationResolved = current?.isLocationResolved == true,
        focusRequester = focusRequester,
        // Only a resolved location can be out of zone; an empty or unresolved field searches as usual.
        isInZone = current?.let { !it.isLocationResolved || it.isLocationInZone } ?: true,
        isCurrentLocation = current?.isCurrentLocation == true,
        // A place usable only together with the other location is shown greyed out.
        showGreyedOutAddress = current?.let { it.isLocationResolved && !it.isLocationInZoneInIsolationFromOtherLocation },
    )
}
