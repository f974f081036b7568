package via.rider.features.msp.viewmodel

import kotlinx.coroutines.flow.StateFlow
import via.rider.features.msp.entities.ManualSelectionState
import via.rider.features.msp.entities.MspListItem
import via.rider.frontend.entity.location.ManualSelectionWhitelistType

/** What the manual-selection (MSP) list drawer needs: its state, a picked row, and closing the list. */
interface MspSelectionContract {
    /** Null until the list state was first loaded. */
    val selectionState: StateFlow<ManualSelectionState?>

    fun onItemSelected(state: ManualSelectionState.MspListOptionsStateSuccess, selectedItem: MspListItem)

    fun onListDialogClosed(type: ManualSelectionWhitelistType)

    fun observeState(): StateFlow<ManualSelectionState?> = selectionState

    fun selectItem(state: ManualSelectionState.MspListOptionsStateSuccess, item: MspListItem) = onItemSelected(state, item)

    /** The list of [type] was closed without a pick (close icon or acknowledged failure). */
    fun selectOptionType(type: ManualSelectionWhitelistType) = onListDialogClosed(type)
}
