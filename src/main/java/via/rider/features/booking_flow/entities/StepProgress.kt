package via.rider.features.booking_flow.entities

/**
 * Position of a booking step: zero-based [stepIndex] out of [totalSteps].
 */
data class StepProgress(
    val stepIndex: Int,
    val totalSteps: Int
)
