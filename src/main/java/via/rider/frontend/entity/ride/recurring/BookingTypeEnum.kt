/*
 * Names three booking types that a ride booking can take.
 */
package via.rider.frontend.entity.ride.recurring


enum class BookingTypeEnum {
    IMMEDIATE,
    TODAY_NOW,
    SCHEDULED
}
