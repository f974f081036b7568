package via.rider.model

import java.io.Serializable

/** A rider's profile photo file on the device. */
data class SerializableUserPhoto @JvmOverloads constructor(
    val riderId: String? = null,
    val path: String? = null
) : Serializable
