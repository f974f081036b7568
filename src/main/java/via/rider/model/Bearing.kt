package via.rider.model

import com.google.android.gms.maps.model.LatLng

/** A position with the heading, in degrees, of whatever moves through it. */
data class Bearing @JvmOverloads constructor(
    val latLng: LatLng,
    var bearing: Double = 0.0,
)
