/*
 * A rider's consent answer: granted, rejected, or not yet known.
 */
package via.rider.frontend.entity.rider


enum class RiderConsentStatus {
    GRANTED,
    REJECTED,
    UNKNOWN
}
