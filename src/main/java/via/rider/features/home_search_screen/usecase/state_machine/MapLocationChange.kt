/*
 * Groups the trip end affected, the chosen location suggestion and the selection option for a
 * single map-driven location change.
 */
package via.rider.features.home_search_screen.usecase.state_machine

import via.rider.features.home_search_screen.model.LocationSuggestion
import via.rider.model.AddressType
import via.rider.model.SelectionOption

data class MapLocationChange(
    val addressType: AddressType,
    val uiModel: LocationSuggestion,
    val selectionOption: SelectionOption,
)
