package via.rider.features.trip_details.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Shared by the map activity and the trip details drawer: whether the drawer's close button is
 * hidden, and which proposal's trip details are open.
 */
class CloseButtonViewModel : ViewModel() {
    private val hidden = MutableStateFlow(false)
    private val opened = MutableStateFlow(false)
    private val proposalId = MutableStateFlow<String?>(null)

    val isOpen: StateFlow<Boolean> = opened
    val openedProposalId: StateFlow<String?> = proposalId

    fun closeButtonVisibility(): StateFlow<Boolean> = hidden

    /** The details of [id] open (the close button hides) or, with null, close. */
    fun setOpenedProposal(id: String?) {
        proposalId.value = id
        opened.value = id != null
        hidden.value = id != null
    }
}
