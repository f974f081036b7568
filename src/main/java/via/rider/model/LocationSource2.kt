package via.rider.model

/**
 * Track how user added the Location search value
 */
sealed class LocationSource2(val analyticsName: String) {
    data object ManualSelection : LocationSource2("manual selection")
    /**
     * Only Favorites carries data. Every favorite reports the same analyticsName, so type and name
     * never reach it.
     */
    data class Favorites(val type: Int, val name: String) : LocationSource2("favorites")
    data object CurrentLocation : LocationSource2("current location")
    data object Recent : LocationSource2("recent")
    data object MapPin : LocationSource2("map pin")
    data object Suggestion : LocationSource2("suggestion")
    data object Airport : LocationSource2("airport")
    data object Poi : LocationSource2("POI")
    data object NotAvailable : LocationSource2("N/A")
    data object Unknown : LocationSource2("unknown")
    data object CityCenter : LocationSource2("city center")
    data object UserLocation : LocationSource2("user location")
}
