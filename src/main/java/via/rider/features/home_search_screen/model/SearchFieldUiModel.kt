package via.rider.features.home_search_screen.model

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import via.rider.model.AddressType

/**
 * UI model for a search field in the home search screen.
 *
 * Included:
 * addressType: the type of address for the search field.
 * textFieldValue: the text field value for the search field.
 * isFocused: the focus state for the search field.
 * isLocationResolved: whether the location is resolved for the search field.
 * focusRequester: a requester for the focus of the search field.
 * isInZone: whether the location is in the zone for the search field.
 * isCurrentLocation: whether the location is the current location for the search field.
 *
 */

data class SearchFieldUiModel(
    val addressType: AddressType,
    val textFieldValue: MutableState<TextFieldValue>,
    val isFocused: MutableState<Boolean>,
    val isLocationResolved: Boolean,
    val focusRequester: FocusRequester,
    val isInZone: Boolean,
    val isCurrentLocation: Boolean,
    val showGreyedOutAddress: Boolean?,
) {
    /**
     * Computed once, on the first call. Later changes to isFocused.value do not alter the cached
     * value. The hash leaves out textFieldValue, isLocationResolved, focusRequester and
     * showGreyedOutAddress.
     */
    private val lazyHash by lazy { computeFieldsHash() }
    fun cachedHash(): Int = lazyHash

    /**
     * Adding the hashes lets different field combinations produce the same value.
     */
    private fun computeFieldsHash() =
        addressType.hashCode() +
            isFocused.value.hashCode() +
            isInZone.hashCode() +
            isCurrentLocation.hashCode()
}
