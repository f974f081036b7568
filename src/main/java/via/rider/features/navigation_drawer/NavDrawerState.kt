package via.rider.features.navigation_drawer

enum class NavDrawerState {
    OPEN,
    CLOSED,
}
