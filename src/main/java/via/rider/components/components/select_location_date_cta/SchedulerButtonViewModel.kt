package via.rider.components.components.select_location_date_cta

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import via.rider.features.booking_flow.entities.BookingScheduleRide
import via.rider.features.booking_flow.repository.BookingFlowSessionRepository
import via.rider.features.booking_flow.repository.BookingTimingIntent
import via.rider.features.booking_flow.usecases.BookingScheduleRideSelectViewModelDelegate
import via.rider.features.booking_flow.usecases.IsImprovedPrebookingFlowEnabledUseCase
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.PreschedulingTimeslotsRepository

/**
 * State of the home screen scheduler chip. It follows the schedule selection and the booking
 * session's timing intent, and maps them through [SchedulerButtonStateMapper].
 *
 * Hidden: the city does not allow prescheduling, so the home chips are not offered at all.
 * Unavailable: the booking types are not known yet, or none of them can be shown on the button.
 * Available: the button state to show.
 */
@HiltViewModel
class SchedulerButtonViewModel @Inject constructor(
    app: Application,
    private val localFeatureToggleRepository: LocalFeatureToggleRepository,
    private val preschedulingRepository: PreschedulingTimeslotsRepository,
    private val isImprovedPrebookingFlowEnabledUseCase: IsImprovedPrebookingFlowEnabledUseCase,
    private val bookingFlowSessionRepository: BookingFlowSessionRepository,
    private val scheduleRideDelegate: BookingScheduleRideSelectViewModelDelegate,
) : AndroidViewModel(app) {

    private val stateMapper = SchedulerButtonStateMapper(app.resources, preschedulingRepository)

    val schedulerCtaState: StateFlow<SchedulerCtaState> =
        combine(
            scheduleRideDelegate.getScheduleState(),
            bookingFlowSessionRepository.sessionStateFlow(),
        ) { scheduleState, session ->
            resolveCtaState(scheduleState?.getOrNull(), session.timingIntent)
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(),
            resolveCtaState(
                scheduleRideDelegate.currentScheduleRide(),
                bookingFlowSessionRepository.sessionStateFlow().value.timingIntent,
            ),
        )

    private fun resolveCtaState(
        bookingScheduleRide: BookingScheduleRide?,
        timingIntent: BookingTimingIntent?,
    ): SchedulerCtaState {
        if (!localFeatureToggleRepository.allowPreschedulingRides()) {
            return SchedulerCtaState.Hidden
        }
        if (preschedulingRepository.getBookingTypes().isNullOrEmpty()) {
            return SchedulerCtaState.Unavailable
        }
        return try {
            SchedulerCtaState.SchedulerButtonAvailableState(
                stateMapper.resolve(
                    bookingScheduleRide = bookingScheduleRide,
                    isImprovedHybridPrebookingAvailable = isImprovedPrebookingFlowEnabledUseCase(),
                    // Without a saved choice the rider departs now, the default of the home screen.
                    timingIntent = timingIntent ?: BookingTimingIntent.DepartNow,
                ),
            )
        } catch (invalidBookingType: IllegalStateException) {
            // The booking types offer neither an immediate nor a scheduled ride.
            SchedulerCtaState.Unavailable
        }
    }
}
