/*
 * Holds the picked suggestions of both fields in one state flow that starts from a default
 * SuggestionSelectionState. Writers go through setSelection, which picks the side to change from
 * the address type. Readers collect selectedSuggestionFlow, and getSelectionState returns that
 * same flow.
 */
package via.rider.features.home_search_screen.usecase.data_sources

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import via.rider.features.home_search_screen.model.LocationSuggestion
import via.rider.features.home_search_screen.model.SuggestionSelectionState
import via.rider.features.home_search_screen.viewmodel.AddressTypeMatcher
import via.rider.model.AddressType

/** The suggestions picked for the origin and destination fields of the home search. */
@Singleton
class SelectedSuggestionFlowDataSource @Inject constructor() {
    private val mutableSelection = MutableStateFlow(SuggestionSelectionState())

    val selectedSuggestionFlow: StateFlow<SuggestionSelectionState> = mutableSelection.asStateFlow()

    fun getSelectionState(): StateFlow<SuggestionSelectionState> = selectedSuggestionFlow

    /** Sets (or clears, with null) the field of [addressType]; other address types change nothing. */
    fun setSelection(suggestion: LocationSuggestion?, addressType: AddressType?) {
        // update retries the copy if another writer changed the state in between, so a pickup
        // write and a dropoff write made at once cannot overwrite each other.
        mutableSelection.update {
            when {
                AddressTypeMatcher.isPickup(addressType) -> it.copy(originSelected = suggestion)
                AddressTypeMatcher.isDropoff(addressType) -> it.copy(destinationSelected = suggestion)
                else -> it
            }
        }
    }

    fun setSelectedSuggestion(suggestion: LocationSuggestion?, addressType: AddressType) =
        setSelection(suggestion, addressType)
}
