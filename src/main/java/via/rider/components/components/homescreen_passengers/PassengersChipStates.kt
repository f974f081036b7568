package via.rider.components.components.homescreen_passengers

/** What the home screen passengers chip shows. */
sealed interface PassengersUiState

/** The chip's waiting state: a passengers selection is loading, nothing is drawn yet. */
data object PassengersChipState : PassengersUiState

/** No passengers selection is known (none loaded, the load failed, or it was cleared). */
data object PassengersEmpty : PassengersUiState

data class PassengersCount(val count: Int) : PassengersUiState
