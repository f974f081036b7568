package via.rider.model

/** Where the rider stands with a ride: none, waiting for a driver, or with an accepted ride. */
enum class RiderStatus {
    NONE,
    SEARCHING_FOR_DRIVER,
    ACCEPTED_RIDE,
}
