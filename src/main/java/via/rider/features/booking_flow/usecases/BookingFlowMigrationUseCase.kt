package via.rider.features.booking_flow.usecases

import via.rider.features.booking_flow.entities.BookingRideDetails
import via.rider.features.booking_flow.entities.BookingScheduleRide
import via.rider.features.booking_flow.entities.BookingStep
import via.rider.features.passengers_and_luggage.mapper.PassengersAndLuggageToLegacyMapper
import via.rider.features.passengers_and_luggage.model.PassengersAndLuggageSelection
import via.rider.infra.logging.ViaLogger
import via.rider.managers.PlusOneTypesManager
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.NotesRepository
import via.rider.repository.TravelReasonRepository
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerNextStepEvent

/**
 * Bridge from the compose booking flow to the legacy proposal flow: the choices of the steps go to
 * the repositories the proposal and booking requests read, then the trip state machine moves on.
 */
class BookingFlowMigrationUseCase(
    private val featureToggleRepository: LocalFeatureToggleRepository,
    private val concessionPlusOneResponseManager: PlusOneTypesManager,
    private val notesRepository: NotesRepository,
    private val travelReasonRepository: TravelReasonRepository,
    private val tripStateMachine: TripStateMachine,
    private val saveRideScheduleToLegacyRepositoryUseCase: RideScheduleSaver,
    private val saveSelectedTimeslotMethodUseCase: SaveSelectedTimeslotMethodUseCase,
    private val passengersAndLuggageToLegacyMapper: PassengersAndLuggageToLegacyMapper,
) {

    /** Stores what was chosen; a null part (step not shown or not loaded) leaves its legacy value. */
    fun migrate(
        rideDetails: BookingRideDetails?,
        scheduleRide: BookingScheduleRide?,
        passengers: PassengersAndLuggageSelection?,
    ) {
        rideDetails?.let {
            notesRepository.setPickupNotes(it.notesPickup)
            notesRepository.setDropoffNotes(it.notesDropoff)
            it.selectedTravelReason?.let { reason -> travelReasonRepository.save(reason.travelReasonType) }
        }
        passengers?.let {
            if (featureToggleRepository.isPlusOneTypesEnabled()) {
                passengersAndLuggageToLegacyMapper.saveTo(it, concessionPlusOneResponseManager)
            } else {
                concessionPlusOneResponseManager.setPassengerCount(it.totalPassengerCount)
            }
        }
        scheduleRide?.let {
            saveRideScheduleToLegacyRepositoryUseCase.saveSchedule(it)
            saveSelectedTimeslotMethodUseCase(it)
        }
    }

    /** The last step is done: request the proposals for the chosen ride. */
    fun navigateToProposals(
        rideDetails: BookingRideDetails?,
        passengers: PassengersAndLuggageSelection?,
        scheduleRide: BookingScheduleRide?,
    ) {
        logger.info("booking flow done, requesting proposals")
        migrate(rideDetails, scheduleRide, passengers)
        tripStateMachine.dispatch(FlowTrackerNextStepEvent::class.java)
    }

    /**
     * Leaves the booking flow for the map; what the search already holds is kept. With
     * [shouldStartEdit] the rider lands on editing the destination.
     */
    fun exitBookingFlow(proposalSearchContent: BookingStep.ProposalSearchContent?, shouldStartEdit: Boolean) {
        logger.info("exit booking flow, edit: $shouldStartEdit")
        proposalSearchContent?.let { migrate(it.rideDetails, it.scheduleRide, it.passengers) }
        tripStateMachine.dispatchReset(shouldStartEdit)
    }

    private companion object {
        val logger = ViaLogger.getLogger(BookingFlowMigrationUseCase::class.java)
    }
}
