package via.rider.components.components.homescreen_passengers

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The passenger count shown on the home screen chip, fed by the passengers and luggage selection. */
@Singleton
class HomePassengersChipRepository @Inject constructor() {
    private val state = MutableStateFlow<PassengersUiState>(PassengersEmpty)

    fun passengersUiState(): StateFlow<PassengersUiState> = state

    fun setLoading() {
        state.value = PassengersChipState
    }

    fun updatePassengerCount(passengersCount: Int) {
        state.value = PassengersCount(passengersCount)
    }

    /** A failed load leaves the chip empty rather than loading. */
    fun updateFromResult(passengersAndLuggageResult: Result<Int>) {
        state.value = passengersAndLuggageResult.fold(::PassengersCount) { PassengersEmpty }
    }

    fun reset() {
        state.value = PassengersEmpty
    }
}
