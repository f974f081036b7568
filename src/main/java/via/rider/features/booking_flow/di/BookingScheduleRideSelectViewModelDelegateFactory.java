package via.rider.features.booking_flow.di;

import android.content.Context;

import dagger.internal.i;

import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.booking_flow.mapper.WeekDaysMapper;
import via.rider.features.booking_flow.usecases.BookingScheduleRideSelectViewModelDelegate;
import via.rider.features.booking_flow.usecases.GetWorkDaysUseCase;
import via.rider.features.common.use_case.AccessibilityStateChecker;
import via.rider.features.deeplinks.repository.DeeplinkRepository;
import via.rider.features.subservices.repository.SubServiceRepository;
import via.rider.features.timeslots.usecase.RecurringInIntegratedTransitUseCase;
import via.rider.repository.LocalFeatureToggleRepository;
import via.rider.repository.PrescheduleRepository;

/**
 * Dagger factory for the schedule-ride-select delegate. The module instance comes in as an
 * argument rather than through a static holder.
 */
public final class BookingScheduleRideSelectViewModelDelegateFactory implements dagger.internal.e<BookingScheduleRideSelectViewModelDelegate> {
  public static BookingScheduleRideSelectViewModelDelegate provideBookingScheduleRideSelectViewModelDelegate(
      BookingFlowModule bookingFlowModule, Context context,
      PrescheduleRepository prescheduleRepository,
      LocalFeatureToggleRepository localFeatureToggleRepository,
      AccessibilityStateChecker accessibilityStateChecker, WeekDaysMapper weekdaysMapper,
      GetWorkDaysUseCase getWorkDaysUseCase,
      RecurringInIntegratedTransitUseCase recurringInIntegratedTransitUseCase,
      DeeplinkRepository deeplinkRepository, GetUserIdUseCase getUserIdUseCase,
      SubServiceRepository subServiceRepository) {
    // All ten dependencies are forwarded unchanged, in provideScheduleRideSelectDelegate's
    // parameter order. A new dependency has to be added both here and to that module method.
    return i.d(bookingFlowModule.provideScheduleRideSelectDelegate(context, prescheduleRepository, localFeatureToggleRepository, accessibilityStateChecker, weekdaysMapper, getWorkDaysUseCase, recurringInIntegratedTransitUseCase, deeplinkRepository, getUserIdUseCase, subServiceRepository));
  }
}
