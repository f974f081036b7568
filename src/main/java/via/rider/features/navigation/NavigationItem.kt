package via.rider.features.navigation

/** A place the map screen is asked to navigate to (another app, a web page...). */
abstract class NavigationItem
