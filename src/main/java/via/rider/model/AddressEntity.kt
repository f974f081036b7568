package via.rider.model

import java.io.Serializable
import via.rider.frontend.entity.google.Geometry

/**
 * The names of one place as shown in the app: a short name (favorite or POI title), a short address,
 * the default address line and the full address; [proposalAddress] is the form sent with proposals
 * when the geocoder gave one.
 */
data class AddressEntity @JvmOverloads constructor(
    var shortName: String?,
    var shortAddress: String?,
    var defaultAddress: String?,
    var fullAddress: String? = null,
) : Serializable {

    /** Only the address line is known. */
    constructor(defaultAddress: String?) : this(null, null, defaultAddress)

    /** An address line with the name of the place it belongs to. */
    constructor(defaultAddress: String?, shortName: String?) : this(shortName, null, defaultAddress)

    var favouriteName: String? = null
    var proposalAddress: String? = null
    var locationType: Geometry.GoogleLocationType? = null

}
