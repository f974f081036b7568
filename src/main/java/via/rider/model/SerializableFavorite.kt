package via.rider.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.location.ViaLatLng

/**
 * A saved place: [type] 2 is home, 1 is work, 0 a custom favorite. [desc] is the address line shown
 * under the name.
 */
data class SerializableFavorite @JsonCreator constructor(
    @JsonProperty("id") val id: Long?,
    @JsonProperty("latitude") val latitude: Double,
    @JsonProperty("longitude") val longitude: Double,
    @JsonProperty("desc") val desc: String?,
    @JsonProperty("type") val type: Int,
    @JsonProperty("name") val name: String?,
    @JsonProperty("full_address") val fullAddress: String?,
) : Serializable {

    @JvmOverloads
    constructor(latitude: Double, longitude: Double, desc: String?, type: Int, name: String?, fullAddress: String? = null) :
        this(null, latitude, longitude, desc, type, name, fullAddress)

    /** An empty slot of the given type, such as the home or work entry before it is set. */
    constructor(type: Int) : this(null, 0.0, 0.0, null, type, null, null)

    var shortName: String? = null
    var shortAddress: String? = null

    /** A row that introduces the favorites section rather than a place. */
    var isHeaderForFavorite: Boolean = false

    @get:JsonIgnore
    val latLng: ViaLatLng
        get() = ViaLatLng(latitude, longitude)
}
