/*
 * The two verification channels: SMS or a phone call.
 */
package via.rider.frontend.entity.verification


enum class VerificationType {
    SMS,
    CALL
}
