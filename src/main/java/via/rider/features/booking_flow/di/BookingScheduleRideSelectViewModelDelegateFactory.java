/*
 * Builds the BookingScheduleRideSelectViewModelDelegate for Dagger. A BookingFlowModule instance
 * is held directly, while ten dependencies, from the Android Context to the sub-service
 * repository, are held as providers. get() resolves them all and passes them, with the module, to
 * the static helper, which calls the module's provideScheduleRideSelectDelegate and rejects a null
 * result.
 */
package via.rider.features.booking_flow.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;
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

public final class BookingScheduleRideSelectViewModelDelegateFactory implements dagger.internal.Factory<BookingScheduleRideSelectViewModelDelegate> {
  /**
   * Kept as an object, not a provider, because provideScheduleRideSelectDelegate is an instance
   * method of the module and needs a receiver.
   */
  private final BookingFlowModule bookingFlowModule;
  private final Provider<Context> contextProvider;
  private final Provider<PrescheduleRepository> prescheduleRepositoryProvider;
  private final Provider<LocalFeatureToggleRepository> localFeatureToggleRepositoryProvider;
  private final Provider<AccessibilityStateChecker> accessibilityStateCheckerProvider;
  private final Provider<WeekDaysMapper> weekdaysMapperProvider;
  private final Provider<GetWorkDaysUseCase> getWorkDaysUseCaseProvider;
  private final Provider<RecurringInIntegratedTransitUseCase> recurringInIntegratedTransitUseCaseProvider;
  private final Provider<DeeplinkRepository> deeplinkRepositoryProvider;
  private final Provider<GetUserIdUseCase> getUserIdUseCaseProvider;
  private final Provider<SubServiceRepository> subServiceRepositoryProvider;

  /**
   * The references are stored as given, with no null checks; a null provider only fails, with
   * NullPointerException, when get() dereferences it.
   */
  public BookingScheduleRideSelectViewModelDelegateFactory(BookingFlowModule bookingFlowModule, Provider<Context> contextProvider, Provider<PrescheduleRepository> prescheduleRepositoryProvider, Provider<LocalFeatureToggleRepository> localFeatureToggleRepositoryProvider, Provider<AccessibilityStateChecker> accessibilityStateCheckerProvider, Provider<WeekDaysMapper> weekdaysMapperProvider, Provider<GetWorkDaysUseCase> getWorkDaysUseCaseProvider, Provider<RecurringInIntegratedTransitUseCase> recurringInIntegratedTransitUseCaseProvider, Provider<DeeplinkRepository> deeplinkRepositoryProvider, Provider<GetUserIdUseCase> getUserIdUseCaseProvider, Provider<SubServiceRepository> subServiceRepositoryProvider) {
    this.bookingFlowModule = bookingFlowModule;
    this.contextProvider = contextProvider;
    this.prescheduleRepositoryProvider = prescheduleRepositoryProvider;
    this.localFeatureToggleRepositoryProvider = localFeatureToggleRepositoryProvider;
    this.accessibilityStateCheckerProvider = accessibilityStateCheckerProvider;
    this.weekdaysMapperProvider = weekdaysMapperProvider;
    this.getWorkDaysUseCaseProvider = getWorkDaysUseCaseProvider;
    this.recurringInIntegratedTransitUseCaseProvider = recurringInIntegratedTransitUseCaseProvider;
    this.deeplinkRepositoryProvider = deeplinkRepositoryProvider;
    this.getUserIdUseCaseProvider = getUserIdUseCaseProvider;
    this.subServiceRepositoryProvider = subServiceRepositoryProvider;
  }

  @Override
  public BookingScheduleRideSelectViewModelDelegate get() {
    // The providers are resolved left to right, in the same order as the module method's
    // parameters; if one of them throws, the ones after it are not called and no delegate is
    // built. Each get() resolves them again, so whether two calls share a delegate depends on how
    // this factory and its providers are scoped.
    return provideBookingScheduleRideSelectViewModelDelegate(bookingFlowModule, contextProvider.get(), prescheduleRepositoryProvider.get(), localFeatureToggleRepositoryProvider.get(), accessibilityStateCheckerProvider.get(), weekdaysMapperProvider.get(), getWorkDaysUseCaseProvider.get(), recurringInIntegratedTransitUseCaseProvider.get(), deeplinkRepositoryProvider.get(), getUserIdUseCaseProvider.get(), subServiceRepositoryProvider.get());
  }

  /**
   * Static, so code that already holds the resolved dependencies can obtain the delegate without a
   * factory instance; the module must be passed in because its provider method is not static.
   * Arguments are forwarded in exactly the order received.
   */
  public static BookingScheduleRideSelectViewModelDelegate provideBookingScheduleRideSelectViewModelDelegate(
      BookingFlowModule bookingFlowModule, Context context,
      PrescheduleRepository prescheduleRepository,
      LocalFeatureToggleRepository localFeatureToggleRepository,
      AccessibilityStateChecker accessibilityStateChecker, WeekDaysMapper weekdaysMapper,
      GetWorkDaysUseCase getWorkDaysUseCase,
      RecurringInIntegratedTransitUseCase recurringInIntegratedTransitUseCase,
      DeeplinkRepository deeplinkRepository, GetUserIdUseCase getUserIdUseCase,
      SubServiceRepository subServiceRepository) {
    // A null return from the module method becomes a NullPointerException here instead of reaching
    // the code that receives the delegate.
    return Preconditions.checkNotNullFromProvides(bookingFlowModule.provideScheduleRideSelectDelegate(context, prescheduleRepository, localFeatureToggleRepository, accessibilityStateChecker, weekdaysMapper, getWorkDaysUseCase, recurringInIntegratedTransitUseCase, deeplinkRepository, getUserIdUseCase, subServiceRepository));
  }
}
