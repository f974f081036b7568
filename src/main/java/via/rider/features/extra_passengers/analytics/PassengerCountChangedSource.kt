package via.rider.features.extra_passengers.analytics

/**
 * Screen on which the rider changed the passenger count.
 */
enum class PassengerCountChangedSource(val value: String) {
    PASSENGERS_STEP("passengers_step"),
    WAIT_FOR_RIDE("wait_for_ride")
}
