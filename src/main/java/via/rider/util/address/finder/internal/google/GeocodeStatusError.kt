package via.rider.util.address.finder.internal.google

import via.rider.frontend.entity.google.Status

/** Google geocoding answered without an address, with [status]. */
class GeocodeStatusError private constructor(val status: Status?) : Exception("Geocoding failed with status $status") {
    companion object {
        @JvmStatic
        fun fromStatus(status: Status?): GeocodeStatusError = GeocodeStatusError(status)
    }
}
