package via.rider.features.home_search_screen.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvevan.design_system.atom.ExpandedType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import via.rider.features.booking_flow.repository.BookingFlowSessionRepository
import via.rider.features.booking_flow.repository.BookingTimingIntent

/**
 * The booking chips (timing and passengers) of the full-screen home search. The chips are shown
 * and animated in only while the drawer is full screen; the timing the rider picks is saved in the
 * booking session.
 */
@HiltViewModel
class SearchBookingChipsViewModel @Inject constructor(
    private val bookingFlowSessionRepository: BookingFlowSessionRepository,
) : ViewModel() {
    private val mutableSearchUiState =
        MutableStateFlow(HomeSearchChipsState(timingIntent = bookingFlowSessionRepository.sessionStateFlow().value.timingIntent))

    val searchUiState: StateFlow<HomeSearchChipsState> = mutableSearchUiState.asStateFlow()

    init {
        // The session may change elsewhere (a new session, a deeplink), so the chip follows it.
        viewModelScope.launch {
            bookingFlowSessionRepository.sessionStateFlow().collect { session ->
                mutableSearchUiState.update { it.copy(timingIntent = session.timingIntent) }
            }
        }
    }

    /**
     * Called whenever the drawer heads to a new state. Heading to full screen readies the chips and
     * animates them in; any other state hides them.
     */
    fun resetValues(expandedType: ExpandedType?) {
        val isFullScreen = expandedType == ExpandedType.FullScreen
        mutableSearchUiState.update {
            it.copy(isSearchReady = isFullScreen, shouldAnimateBookingChips = isFullScreen)
        }
    }

    /** The rider tapped a chip: the chips stop animating (the timing sheet takes over). */
    fun dismissChips() {
        mutableSearchUiState.update { it.copy(shouldAnimateBookingChips = false) }
    }

    /** The timing sheet was closed without a choice; the saved timing stays. */
    fun onDismissTimingIntentSheet() {
        mutableSearchUiState.update { it.copy(shouldAnimateBookingChips = false) }
    }

    fun onOptionSelected(bookingTimingIntent: BookingTimingIntent) {
        bookingFlowSessionRepository.setTimingIntent(bookingTimingIntent)
        mutableSearchUiState.update {
            it.copy(timingIntent = bookingTimingIntent, shouldAnimateBookingChips = false)
        }
    }
}
