package via.rider.model

/** What the map's centering button centers on. */
enum class CenteringButtonType {
    LOCATION,
    CAR,
    ROUTE,
}
