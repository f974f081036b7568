/*
 * Hilt module in the singleton component that gives the app one ProposalFlowsHandler and one
 * ProposalMapper. The mapper is assembled by hand from the application context, the flexity reader
 * config repository and the schedule-ride select delegate. Its use cases and helper mappers are
 * created here rather than injected.
 */
package via.rider.features.proposal.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import via.rider.features.accept_proposals.usecase.GetProposalOptionUseCase
import via.rider.features.booking_flow.usecases.BookingScheduleRideSelectViewModelDelegate
import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository
import via.rider.features.map.ui.markers.LocationSelectionMarkers
import via.rider.features.proposal.mapper.ProposalButtonMapper
import via.rider.features.proposal.mapper.ProposalCardMapper
import via.rider.features.proposal.mapper.ProposalMapper
import via.rider.features.proposal.usecase.DurationFormatter
import via.rider.features.proposal.usecase.GetAlternativeLinesForProposalCardUseCase
import via.rider.features.proposal.usecase.GetLabelsUseCase
import via.rider.features.proposal.usecase.PickupTimeMapper
import via.rider.viewmodel.ProposalFlowsHandler

/**
 * Proposal flow bindings. One [ProposalFlowsHandler] is shared by the proposal and preschedule
 * view models, so an error or loading event raised by one reaches the collectors of the other.
 */
@Module
@InstallIn(SingletonComponent::class)
object ProposalModule {
    @Provides
    @Singleton
    fun provideProposalFlowsHandler(): ProposalFlowsHandler = ProposalFlowsHandler()

    /** The mapper of proposal cards, reached through [ProposalFlowsEntryPoint] by the mappers and widgets. */
    @Provides
    @Singleton
    fun provideProposalMapper(
        @ApplicationContext context: Context,
        flexityReaderConfigRepository: FlexityReaderConfigRepository,
        scheduleRideSelectDelegate: BookingScheduleRideSelectViewModelDelegate,
    ): ProposalMapper {
        // This one instance is passed both to ProposalCardMapper and to the mapper as its own
        // alternative lines use case, so both work through the same object.
        val alternativeLinesUseCase = GetAlternativeLinesForProposalCardUseCase()
        // The schedule-ride select delegate goes both to ProposalButtonMapper and directly to the
        // mapper; the context goes to the card mapper, the duration formatter and the mapper
        // itself.
        return ProposalMapper(
            getProposalOptionUseCase = GetProposalOptionUseCase(flexityReaderConfigRepository),
            getLabelsUseCase = GetLabelsUseCase(),
            bookingMarkerMapper = LocationSelectionMarkers(),
            bookingButtonMapper = ProposalButtonMapper(scheduleRideSelectDelegate),
            bookingScheduleRideSelectViewModelDelegate = scheduleRideSelectDelegate,
            pickupEtaDisplayModelMapper = ProposalCardMapper(context, alternativeLinesUseCase),
            getAlternativeLinesForProposalCardUseCase = alternativeLinesUseCase,
            formatTripDurationUseCase = DurationFormatter(context),
            mapPickupTimeConfigUseCase = PickupTimeMapper(),
            context = context,
        )
    }
}
