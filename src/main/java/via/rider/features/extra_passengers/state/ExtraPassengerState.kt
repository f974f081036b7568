package via.rider.features.extra_passengers.state

/** Whether, and how, the rider can add passengers to a ride. */
sealed interface ExtraPassengerState

/** Passengers are added by type (plus-one types). */
data object PlusOnePassengerState : ExtraPassengerState

/** Passengers are added by count, up to the allowed maximum. */
data object MultiPassengerState : ExtraPassengerState

/** Only the rider travels; no passengers can be added. */
data object ExtraPassengersUnavailableState : ExtraPassengerState
