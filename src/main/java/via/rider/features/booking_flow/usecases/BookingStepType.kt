package via.rider.features.booking_flow.usecases

/**
 * A single booking step that may be requested on its own.
 */
sealed class BookingStepType {
    data object PassengersStepKind : BookingStepType()
    data object ScheduleStepKind : BookingStepType()
}
