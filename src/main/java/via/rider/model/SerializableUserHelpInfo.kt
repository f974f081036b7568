package via.rider.model

import java.io.Serializable

/** Per-rider help state kept on the device: the last ride and whether the surcharge-waiver notice was shown. */
data class SerializableUserHelpInfo @JvmOverloads constructor(
    var userId: String? = null,
    var isWaiveSurchargeThresholdShown: Boolean = false,
    var lastRideId: Long? = null
) : Serializable
