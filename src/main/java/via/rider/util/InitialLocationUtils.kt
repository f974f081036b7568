package via.rider.util

import via.rider.frontend.entity.location.ViaLatLng

object InitialLocationUtils {
    /** Where the map starts: the rider's last known location, else the city center. */
    @JvmStatic
    fun getInitialLocation(locationProvider: LocationHelper, cityCenter: ViaLatLng?): ViaLatLng? =
        locationProvider.lastLocation2?.let { ViaLatLng(it.latitude, it.longitude) }?.takeIf { it.isValid() } ?: cityCenter
}
