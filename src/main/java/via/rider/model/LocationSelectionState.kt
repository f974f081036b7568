package via.rider.model

/** Which point of the ride the rider is placing on the map. */
enum class LocationSelectionState {
    PICKUP,
    DROPOFF,
}
