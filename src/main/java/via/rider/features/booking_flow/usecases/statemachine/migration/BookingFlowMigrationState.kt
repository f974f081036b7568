package via.rider.features.booking_flow.usecases.statemachine.migration

import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState

/**
 * The trip state while the compose booking flow (details, passengers, schedule) is open. Its
 * choices go to the legacy repositories before the flow moves on to the proposals.
 */
class BookingFlowMigrationState : PrescheduleState<PrescheduleStatePayload>()
