package via.rider.interfaces.controller

import com.google.android.gms.maps.model.LatLng
import via.rider.model.Bearing

/** Told when the vehicle marker moved or turned, with the ride's pickup and drop-off. */
interface MarkerEventListener {
    fun onRideStatusChanged(bearing: Bearing, pickup: LatLng?, dropoff: LatLng?)

    fun onMarkerPositionChanged(bearing: Bearing, pickup: LatLng?, dropoff: LatLng?) = onRideStatusChanged(bearing, pickup, dropoff)

    fun onBearingChanged(bearing: Bearing, pickup: LatLng?, dropoff: LatLng?) = onRideStatusChanged(bearing, pickup, dropoff)
}
