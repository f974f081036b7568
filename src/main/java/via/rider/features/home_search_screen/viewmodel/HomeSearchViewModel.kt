/*
 * Handles the home-search scheduler chip. Each click reads the improved-prebooking flag once, and
 * that value decides three things: whether a timing intent is saved into the booking session,
 * which analytics events are sent, and whether the caller is told to open drop-off search or just
 * dismiss. clearSelections resets the session repository and both selection delegates together.
 * clearSelectionsIfImprovedFlow does the same, but only while the flag is on.
 */
package via.rider.features.home_search_screen.viewmodel

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.analytics.logs.trip.ScheduleChipSearchEvent
import via.rider.analytics.logs.trip.prescheduling.PreschedulerAnalyticsContext
import via.rider.analytics.logs.trip.prescheduling.PreschedulerEvents
import via.rider.analytics.logs.trip.prescheduling.PreschedulerSelectorSource
import via.rider.components.components.select_location_date_cta.SchedulerButtonState
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.booking_flow.repository.BookingFlowSessionRepository
import via.rider.features.booking_flow.repository.BookingSearchEntrySource
import via.rider.features.booking_flow.repository.BookingTimingIntent
import via.rider.features.booking_flow.usecases.BookingScheduleRideSelectViewModelDelegate
import via.rider.features.booking_flow.usecases.IsImprovedPrebookingFlowEnabledUseCase
import via.rider.features.passengers_and_luggage.PassengerAndLuggageSelectionDelegate
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.model.AddressType
import via.rider.model.AnalyticsEventType

@HiltViewModel
class HomeSearchViewModel @Inject constructor(
    private val isImprovedPrebookingFlowEnabledUseCase: IsImprovedPrebookingFlowEnabledUseCase,
    private val bookingFlowSessionRepository: BookingFlowSessionRepository,
    private val bookingScheduleRideSelectViewModelDelegate: BookingScheduleRideSelectViewModelDelegate,
    private val passengerAndLuggageSelectionDelegate: PassengerAndLuggageSelectionDelegate,
    private val riderAnalyticsTracker: AnalyticsTracker,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val subServiceRepository: SubServiceRepository,
) : ViewModel(), HomeSearchContract {
    @Suppress("MaxLineLength")
    private fun createSelectorEvent(): PreschedulerAnalyticsContext {
        // User id and selected sub-service are read at call time, so the context reflects the
        // state at the moment of the click.
        val userId = getUserIdUseCase.invoke()
        val subServiceId = subServiceRepository.getSelectedSubServiceId()
        return PreschedulerAnalyticsContext(
            riderId = userId,
            subService = subServiceId,
        )
    }

    /**
     * Only DepartNowState maps to DepartNow. Every other state, including a ScheduledState that
     * already holds a time, maps to DepartLaterUnscheduled.
     */
    private fun toBookingTimingIntent(schedulerButtonState: SchedulerButtonState): BookingTimingIntent =
        when (schedulerButtonState) {
            SchedulerButtonState.DepartNowState -> BookingTimingIntent.DepartNow
            SchedulerButtonState.DepartLaterOption,
            is SchedulerButtonState.ScheduledState,
            SchedulerButtonState.UnknownState,
            -> BookingTimingIntent.DepartLaterUnscheduled
        }

    /**
     * Clears the session repository, the schedule selection and the passenger/luggage selection,
     * so none of them carries over into the next search.
     */
    fun clearSelections() {
        bookingFlowSessionRepository.clear()
        bookingScheduleRideSelectViewModelDelegate.clearSelection()
        passengerAndLuggageSelectionDelegate.clearSelectionState()
    }

    fun clearSelectionsIfImprovedFlow() {
        if (isImprovedPrebookingFlowEnabledUseCase()) {
            clearSelections()
        }
    }

    override fun onSchedulerButtonClick(schedulerButtonState: SchedulerButtonState): HomeSearchActionResult {
        // The flag is read once so that the intent, the analytics and the result all follow the
        // same branch within one click.
        val isImprovedBookingFlow = isImprovedPrebookingFlowEnabledUseCase()
        val timingIntent =
            if (isImprovedBookingFlow) {
                BookingTimingIntent.DepartLaterUnscheduled
            } else {
                toBookingTimingIntent(schedulerButtonState)
            }

        if (isImprovedBookingFlow) {
            riderAnalyticsTracker.track(
                PreschedulerEvents.PreschedulerSelectorEventFactory.create(
                    source = PreschedulerSelectorSource.Homepage,
                    selectorState = schedulerButtonState,
                    context = createSelectorEvent(),
                ),
            )

            // The timing intent is stored in the session only in the improved flow, before
            // navigation to drop-off.
            bookingFlowSessionRepository.saveTimingIntent(timingIntent)
        }

        // This event is sent in both flows. Timing intent and entry source are filled in only for
        // the improved flow and are null otherwise.
        @Suppress("MaxLineLength")
        riderAnalyticsTracker.track(
            ScheduleChipSearchEvent(
                rideSearchSource = AnalyticsEventType.RideSearchSource.Homepage,
                isImprovedFlow = isImprovedBookingFlow,
                timingIntent = if (isImprovedBookingFlow) timingIntent else null,
                searchEntrySource = if (isImprovedBookingFlow) BookingSearchEntrySource.HomeScheduleChip else null,
            ),
        )

        // Improved flow continues to drop-off address selection; otherwise the chip interaction
        // just ends with DismissedResult.
        return if (isImprovedBookingFlow) {
            HomeSearchActionResult.NavigateToDropoff(addressType = AddressType.DROPOFF)
        } else {
            HomeSearchActionResult.DismissedResult
        }
    }
}
