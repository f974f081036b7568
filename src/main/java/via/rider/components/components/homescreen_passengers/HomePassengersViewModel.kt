package via.rider.components.components.homescreen_passengers

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository

/**
 * ViewModel that exposes UI state for the Home screen passengers chip and forwards user intent
 * to repositories.
 */
@HiltViewModel
class HomePassengersViewModel @Inject constructor(
    app: Application,
    private val proposalRepository: ProposalFlowHelperRepository,
    private val chipRepository: HomePassengersChipRepository,
) : AndroidViewModel(app) {
    /**
     * Passengers chip UI state.
     */
    val passengersChipState =
        chipRepository
            .passengersUiState()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), chipRepository.passengersUiState().value)

    /**
     * Passes the passengers text on to the proposal flow repository.
     *
     * @param passengersText Text describing the selected passengers.
     */
    fun updatePassengersText(passengersText: String) {
        // The passengers text is stored as the proposal flow's passengers text. No check is made
        // here, so an empty string passes through unchanged.
        proposalRepository.passengersText = passengersText
    }
}
