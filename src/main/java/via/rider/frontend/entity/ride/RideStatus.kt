/*
 * Names the states a ride can be in, one enum constant per state.
 */
package via.rider.frontend.entity.ride


enum class RideStatus {
    PENDING,
    SEARCHING_FOR_DRIVER,
    NO_AVAILABLE_DRIVER,
    ACCEPTED,
    BOARDED,
    FINISHED,
    NO_SHOW,
    CANCELLED,
    PICKUP_MISSED
}
