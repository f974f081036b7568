package via.rider.interfaces.controller

import com.google.android.gms.maps.model.LatLng

/** What the map does as walking routes are drawn and cleared: move to the pickup, target the drop-off, reset. */
interface RouteActionCallbacks {
    fun onStartPointSet()

    fun onDropoffSet(latLng: LatLng?)

    fun onSelectionCleared()

    fun onRideMarkersReset()

    fun onPickupRequested() = onStartPointSet()

    fun onDropoffRequested(latLng: LatLng?) = onDropoffSet(latLng)

    fun onDropoffCleared() = onSelectionCleared()

    fun onPickupCleared() = onRideMarkersReset()
}
