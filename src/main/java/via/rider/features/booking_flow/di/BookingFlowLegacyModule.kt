/*
 * Hilt module in the singleton component whose providers build the booking flow's legacy-bridge
 * helpers by hand, passing in dependencies resolved from the graph. No provider method carries a
 * scope annotation, so each injection point receives a new instance of what it asks for.
 */
package via.rider.features.booking_flow.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import via.rider.features.accept_proposals.usecase.OnRideBookedUseCase
import via.rider.features.booking_flow.usecases.BookingScheduleRideSelectViewModelDelegate
import via.rider.features.booking_flow.usecases.RideScheduleSaver
import via.rider.features.booking_flow.usecases.SaveSelectedTimeslotMethodUseCase
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository
import via.rider.features.passengers_and_luggage.PassengerAndLuggageSelectionDelegate
import via.rider.features.passengers_and_luggage.analytics.PassengersAndLuggageAnalyticsMapper
import via.rider.features.passengers_and_luggage.mapper.PassengersAndLuggageToLegacyMapper
import via.rider.features.passengers_and_luggage.usecase.RefreshPassengerDefaultsUseCase
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.repository.RideScheduleRepository

/** What carries the booking flow's choices over to the legacy repositories. */
@Module
@InstallIn(SingletonComponent::class)
internal class BookingFlowLegacyModule {

    /**
     * Pairs the legacy schedule repository with the schedule step's delegate;
     * BookingFlowMigrationUseCase calls saveSchedule on the result when it migrates a schedule.
     */
    @Provides
    fun provideRideScheduleSaver(
        rideScheduleRepository: RideScheduleRepository,
        bookingScheduleRideSelectViewModelDelegate: BookingScheduleRideSelectViewModelDelegate,
    ): RideScheduleSaver = RideScheduleSaver(rideScheduleRepository, bookingScheduleRideSelectViewModelDelegate)

    /**
     * When a schedule is migrated, the use case writes the selected plan's timeslot method into
     * this repository.
     */
    @Provides
    fun provideSaveSelectedTimeslotMethodUseCase(
        preschedulingTimeslotsRepository: PreschedulingTimeslotsRepository,
    ): SaveSelectedTimeslotMethodUseCase = SaveSelectedTimeslotMethodUseCase(preschedulingTimeslotsRepository)

    /**
     * Has no dependencies; the migration uses this mapper to write passenger choices only when
     * plus-one types are enabled.
     */
    @Provides
    fun providePassengersAndLuggageToLegacyMapper(): PassengersAndLuggageToLegacyMapper = PassengersAndLuggageToLegacyMapper()

    @Provides
    fun providePassengersAndLuggageAnalyticsMapper(): PassengersAndLuggageAnalyticsMapper = PassengersAndLuggageAnalyticsMapper()

    /**
     * The CoroutineScope comes from the graph, so it must be bound elsewhere for this provider to
     * resolve.
     */
    @Provides
    fun provideRefreshPassengerDefaultsUseCase(
        passengerSelectDelegate: PassengerAndLuggageSelectionDelegate,
        subServiceRepository: SubServiceRepository,
        scope: CoroutineScope,
    ): RefreshPassengerDefaultsUseCase = RefreshPassengerDefaultsUseCase(passengerSelectDelegate, subServiceRepository, scope)

    @Provides
    fun provideOnRideBookedUseCase(proposalFlowHelperRepository: ProposalFlowHelperRepository): OnRideBookedUseCase =
        OnRideBookedUseCase(proposalFlowHelperRepository)
}
