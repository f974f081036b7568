/*
 * The two values a verification state can take: not verified or verified.
 */
package via.rider.frontend.entity.verification


enum class VerificationState {
    NOT_VERIFIED,
    VERIFIED
}
