package via.rider.statemachine.analytics.events.proposal

/**
 * Which prescheduling version the rider may book with, or Off.
 */
sealed class PreschedulingToggleStatus {
    object V1 : PreschedulingToggleStatus()

    object V3 : PreschedulingToggleStatus()

    object Off : PreschedulingToggleStatus()
}
