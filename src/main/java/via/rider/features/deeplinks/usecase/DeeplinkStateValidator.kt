package via.rider.features.deeplinks.usecase

import hinwech.neumunster.R
import via.rider.features.deeplinks.model.DeeplinkError
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.frontend.entity.ride.RideStatus
import via.rider.infra.logging.ViaLogger
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.states.proposal.ProposalState

/**
 * Use case for checking deeplink processing state.
 */
class DeeplinkStateValidator(
    private val tripStateMachine: TripStateMachine,
    private val heartbeatInfoRepository: HeartbeatInfoRepository
) {
    private val logger = ViaLogger.getLogger(DeeplinkStateValidator::class.java)

    /**
     * Checks if deeplink can be processed in current state.
     * @return Error if cannot process, null if can proceed
     */
    fun checkDeeplinkState(): DeeplinkError? {
        // Check proposal state
        if (tripStateMachine.state is ProposalState) {
            logger.debug("Cannot process deeplink: already in proposal state")
            // Proposal is checked before the heartbeat statuses, so it wins even if a ride status
            // is also present.
            return DeeplinkError.AlreadyInProposalError(
                R.string.deeplinking_already_in_proposal_msg
            )
        }

        // Check pickup state (ACCEPTED status)
        if (heartbeatInfoRepository.hasStatus(RideStatus.ACCEPTED)) {
            logger.debug("Cannot process deeplink: already in pickup state")
            // ACCEPTED is checked before BOARDED, so if both statuses are present the pickup error
            // is returned.
            return DeeplinkError.AlreadyInPickupError(
                R.string.deeplinking_already_in_pickup_msg
            )
        }

        // Check active ride (BOARDED status)
        if (heartbeatInfoRepository.hasStatus(RideStatus.BOARDED)) {
            logger.debug("Cannot process deeplink: already in active ride")
            return DeeplinkError.AlreadyInRideError(
                R.string.deeplinking_already_in_ride_msg
            )
        }

        logger.debug("State validation passed, deeplink processing can proceed")
        // Null is the only value that lets processing go on. Any non-null result is shown to the
        // caller as the error.
        return null
    }
}
