package via.rider.features.navigation_drawer

/** The map screen's side drawers: the main menu and the debug menu. */
enum class NavDrawerType {
    MAIN,
    DEBUG,
}
