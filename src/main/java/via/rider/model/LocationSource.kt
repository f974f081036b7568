/*
 * A sealed set of ways a location value was entered, each carrying the fixed label sent to
 * analytics.
 */
package via.rider.model

/**
 * Track how user added the Location search value
 */
sealed class LocationSource(val analyticsName: String) {
    data object ManualSelection : LocationSource("manual selection")
    /**
     * Every Favorites instance reports the same "favorites" label; its type and name only tell
     * instances apart by equality.
     */
    data class Favorites(val type: Int, val name: String) : LocationSource("favorites")
    data object CurrentLocation : LocationSource("current location")
    data object Recent : LocationSource("recent")
    data object MapPin : LocationSource("map pin")
    data object Suggestion : LocationSource("suggestion")
    data object Airport : LocationSource("airport")
    data object Poi : LocationSource("POI")
    data object NotAvailable : LocationSource("N/A")
    data object Unknown : LocationSource("unknown")
    data object CityCenter : LocationSource("city center")
    data object UserLocation : LocationSource("user location")
}
