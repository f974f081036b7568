/*
 * Registers factories with Hilt's singleton component for the booking-flow use cases and
 * delegates, building each concrete class from dependencies Dagger resolves from the graph. Two
 * providers bind an interface to an implementation: RideDetailsSelectDelegate to
 * BookingRideDetailsViewModelDelegateImpl, and BookingScheduleRideSelectViewModelDelegate to
 * BookingScheduleRideSelectViewModelDelegateImpl. BookingFlowUseCase is the only provider here
 * that depends on another provider in this module: it needs the schedule-select delegate, so
 * Dagger calls provideScheduleRideSelectDelegate before it. The other three providers take no type
 * this module provides, so they can be built in any order.
 */
package via.rider.features.booking_flow.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import via.rider.features.booking_flow.usecases.BookingFlowMigrationUseCase
import via.rider.features.booking_flow.usecases.BookingFlowUseCase
import via.rider.features.booking_flow.usecases.RideDetailsSelectDelegate
import via.rider.features.booking_flow.usecases.BookingRideDetailsViewModelDelegateImpl
import via.rider.features.booking_flow.usecases.BookingScheduleRideSelectViewModelDelegate
import via.rider.features.booking_flow.usecases.BookingScheduleRideSelectViewModelDelegateImpl
import via.rider.features.booking_flow.usecases.RideScheduleSaver
import via.rider.features.booking_flow.usecases.SaveSelectedTimeslotMethodUseCase
import via.rider.features.booking_flow.usecases.GetWorkDaysUseCase
import via.rider.features.booking_flow.usecases.IsImprovedPrebookingFlowEnabledUseCase
import via.rider.features.booking_flow.repository.BookingFlowSessionRepository
import via.rider.features.booking_flow.mapper.WeekDaysMapper
import via.rider.features.city.CityManager
import via.rider.features.city.usecase.UpdateCityUseCase
import via.rider.features.common.use_case.AccessibilityStateChecker
import via.rider.features.deeplinks.repository.DeeplinkRepository
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository
import via.rider.features.passengers_and_luggage.PassengerAndLuggageSelectionDelegate
import via.rider.features.passengers_and_luggage.mapper.PassengersAndLuggageToLegacyMapper
import via.rider.features.service_area.usecase.IsRoutePermittedUseCase
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.features.timeslots.repo.TimeslotMethodsRepository
import via.rider.features.timeslots.usecase.RecurringInIntegratedTransitUseCase
import via.rider.components.details.BookingDetailsRepository
import via.rider.managers.PlusOneTypesManager
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.NotesRepository
import via.rider.repository.PrescheduleRepository
import via.rider.repository.TravelReasonRepository
import via.rider.statemachine.TripStateMachine
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository

/**
 * These providers carry no scope annotation, so Dagger builds a new instance for every injection
 * point, except the schedule-select delegate: its one selection is shared by the app.
 */
@Module
@InstallIn(SingletonComponent::class)
internal class BookingFlowModule {

    /**
     * Dagger matches providers by return type, so this method serves every request for
     * BookingFlowMigrationUseCase, whatever the method is called. Each injection gets its own use
     * case, but the TripStateMachine and repositories passed in are whatever instances the graph
     * holds for those types, so state kept in them is seen by every copy. Arguments go by name, so
     * reordering this parameter list is harmless, but a new constructor parameter must also be
     * added here or the build fails.
     */
    @Provides
    fun provideBookingSubmissionUseCase(
        featureToggleRepository: LocalFeatureToggleRepository,
        concessionPlusOneResponseManager: PlusOneTypesManager,
        saveRideScheduleToLegacyRepositoryUseCase: RideScheduleSaver,
        notesRepository: NotesRepository,
        travelReasonRepository: TravelReasonRepository,
        tripStateMachine: TripStateMachine,
        saveSelectedTimeslotMethodUseCase: SaveSelectedTimeslotMethodUseCase,
        passengersAndLuggageToLegacyMapper: PassengersAndLuggageToLegacyMapper,
    ): BookingFlowMigrationUseCase =
        BookingFlowMigrationUseCase(
            featureToggleRepository = featureToggleRepository,
            concessionPlusOneResponseManager = concessionPlusOneResponseManager,
            notesRepository = notesRepository,
            travelReasonRepository = travelReasonRepository,
            tripStateMachine = tripStateMachine,
            saveRideScheduleToLegacyRepositoryUseCase = saveRideScheduleToLegacyRepositoryUseCase,
            saveSelectedTimeslotMethodUseCase = saveSelectedTimeslotMethodUseCase,
            passengersAndLuggageToLegacyMapper = passengersAndLuggageToLegacyMapper
        )

    /**
     * The schedule-select delegate comes from provideScheduleRideSelectDelegate below, the one
     * shared with the other consumers.
     */
    @Provides
    fun provideBookingFlowUseCase(
        updateCityUseCase: UpdateCityUseCase,
        isRoutePermittedUseCase: IsRoutePermittedUseCase,
        cityManager: CityManager,
        proposalFlowHelperRepository: ProposalFlowHelperRepository,
        localFeatureToggleRepository: LocalFeatureToggleRepository,
        timeslotMethodsRepository: TimeslotMethodsRepository,
        bookingScheduleRideSelectViewModelDelegate: BookingScheduleRideSelectViewModelDelegate,
        passengerAndLuggageSelectionDelegate: PassengerAndLuggageSelectionDelegate,
        originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
        isImprovedPrebookingFlowEnabledUseCase: IsImprovedPrebookingFlowEnabledUseCase,
        bookingFlowSessionRepository: BookingFlowSessionRepository,
    ): BookingFlowUseCase = BookingFlowUseCase(
        updateCityUseCase = updateCityUseCase,
        cityManager = cityManager,
        isRoutePermittedUseCase = isRoutePermittedUseCase,
        proposalFlowHelperRepository = proposalFlowHelperRepository,
        localFeatureToggleRepository = localFeatureToggleRepository,
        timeslotMethodsRepository = timeslotMethodsRepository,
        bookingScheduleRideSelectViewModelDelegate = bookingScheduleRideSelectViewModelDelegate,
        passengerAndLuggageSelectionDelegate = passengerAndLuggageSelectionDelegate,
        originDestinationUserSelectionRepository = originDestinationUserSelectionRepository,
        isImprovedPrebookingFlowEnabledUseCase = isImprovedPrebookingFlowEnabledUseCase,
        bookingFlowSessionRepository = bookingFlowSessionRepository
    )

    /**
     * Binds the RideDetailsSelectDelegate interface to BookingRideDetailsViewModelDelegateImpl, so
     * consumers depend only on the interface and swapping the implementation needs a change here
     * alone. Without a scope, two view models that inject it receive separate delegate objects,
     * each built with the four dependencies listed.
     */
    @Provides
    fun provideRideDetailsDelegate(
        featureTogglesRepository: LocalFeatureToggleRepository,
        bookingDetailsRepository: BookingDetailsRepository,
        notesRepository: NotesRepository,
        originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository
    ): RideDetailsSelectDelegate = BookingRideDetailsViewModelDelegateImpl(
        featureTogglesRepository = featureTogglesRepository,
        bookingDetailsRepository = bookingDetailsRepository,
        notesRepository = notesRepository,
        originDestinationUserSelectionRepository = originDestinationUserSelectionRepository
    )

    @Provides
    @Singleton
    fun provideScheduleRideSelectDelegate(
        @ApplicationContext context: Context,
        prescheduleRepository: PrescheduleRepository,
        localFeatureToggleRepository: LocalFeatureToggleRepository,
        isAccessibilityEnabledUseCase: AccessibilityStateChecker,
        recurringDaysMapper: WeekDaysMapper,
        getWorkDaysUseCase: GetWorkDaysUseCase,
        isRecurringIntermodalEnabledUseCase: RecurringInIntegratedTransitUseCase,
        deeplinkRepository: DeeplinkRepository,
        getUserIdUseCase: GetUserIdUseCase,
        subServiceRepository: SubServiceRepository
    ): BookingScheduleRideSelectViewModelDelegate {
        // The declared return type is the interface, so callers cannot reach members that exist
        // only on the implementation without a cast; every argument is passed by name to the
        // matching constructor parameter.
        return BookingScheduleRideSelectViewModelDelegateImpl(
            context = context,
            prescheduleRepository = prescheduleRepository,
            localFeatureToggleRepository = localFeatureToggleRepository,
            isAccessibilityEnabledUseCase = isAccessibilityEnabledUseCase,
            recurringDaysMapper = recurringDaysMapper,
            getWorkDaysUseCase = getWorkDaysUseCase,
            isRecurringIntermodalEnabledUseCase = isRecurringIntermodalEnabledUseCase,
            deeplinkRepository = deeplinkRepository,
            getUserIdUseCase = getUserIdUseCase,
            subServiceRepository = subServiceRepository
        )
    }
}
