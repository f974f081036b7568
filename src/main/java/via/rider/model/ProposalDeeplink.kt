/*
 * Holds a ride request taken from a link, either parsed from query parameters or written to and
 * read back from a Parcel as fourteen values in declaration order. Every field is optional, and a
 * value that fails to parse becomes null instead of raising an error.
 */
package via.rider.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import via.rider.frontend.entity.location.ViaLatLng

/**
 * A link that opens the booking flow with a ride already described: pickup and dropoff (address
 * and/or coordinates), passengers, provider and an optional prebooking time and sub-service.
 */
data class ProposalDeeplink(
    val pickupAddress: String? = null,
    val pickupLoc: ViaLatLng? = null,
    val dropoffAddress: String? = null,
    val dropoffLoc: ViaLatLng? = null,
    val passengers: Int? = null,
    val isCurrentLocation: Boolean? = null,
    val vendor: String? = null,
    val priceCents: Int? = null,
    val etaMinutes: Double? = null,
    val isPickupGeocoded: Boolean? = null,
    val isDropoffGeocoded: Boolean? = null,
    val prebookingRequestedTime: Long? = null,
    val prebookingRequestedType: String? = null,
    val subservice: String? = null,
) : Parcelable {

    /**
     * Numeric and boolean parameters go through the OrNull parsers, so passengers=two or
     * current_location=1 yields null; toBooleanStrictOrNull accepts only the exact strings true
     * and false.
     */
    constructor(uri: Uri) : this(
        pickupAddress = uri.getQueryParameter("pickup_address"),
        pickupLoc = latLng(uri, "pickup_lat", "pickup_lng"),
        dropoffAddress = uri.getQueryParameter("dropoff_address"),
        dropoffLoc = latLng(uri, "dropoff_lat", "dropoff_lng"),
        passengers = uri.getQueryParameter("passengers")?.toIntOrNull(),
        isCurrentLocation = uri.getQueryParameter("current_location")?.toBooleanStrictOrNull(),
        vendor = uri.getQueryParameter("vendor"),
        priceCents = uri.getQueryParameter("price_cents")?.toIntOrNull(),
        etaMinutes = uri.getQueryParameter("eta_minutes")?.toDoubleOrNull(),
        isPickupGeocoded = uri.getQueryParameter("pickup_geocoded")?.toBooleanStrictOrNull(),
        isDropoffGeocoded = uri.getQueryParameter("dropoff_geocoded")?.toBooleanStrictOrNull(),
        prebookingRequestedTime = uri.getQueryParameter("prebooking_requested_time")?.toLongOrNull(),
        prebookingRequestedType = uri.getQueryParameter("prebooking_requested_type"),
        subservice = uri.getQueryParameter("subservice"),
    )

    /**
     * A blank sub-service, such as a lone space, is reported as absent.
     */
    fun getSubServiceId(): String? = subservice?.takeIf { it.isNotBlank() }

    /** A link that names a pickup or a dropoff replaces whatever booking is in progress. */
    fun shouldClearFlow(): Boolean =
        !pickupAddress.isNullOrEmpty() || pickupLoc != null || isCurrentLocation == true ||
            !dropoffAddress.isNullOrEmpty() || dropoffLoc != null

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue tags each value with its type, so nulls and boxed numbers round-trip; this
        // list order must match the constructor's parameter order used by createFromParcel.
        listOf(pickupAddress, pickupLoc, dropoffAddress, dropoffLoc, passengers, isCurrentLocation, vendor, priceCents, etaMinutes,
            isPickupGeocoded, isDropoffGeocoded, prebookingRequestedTime, prebookingRequestedType, subservice).forEach(dest::writeValue)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProposalDeeplink> {
            override fun createFromParcel(source: Parcel): ProposalDeeplink {
                // readValue needs a class loader to rebuild non-primitive values such as the
                // ViaLatLng coordinates.
                val loader = ProposalDeeplink::class.java.classLoader
                fun <T> next(): T? = @Suppress("UNCHECKED_CAST") (source.readValue(loader) as T?)
                // Each next() call reads the following value, so the fourteen calls fill the
                // parameters in the order writeToParcel wrote them.
                return ProposalDeeplink(next(), next(), next(), next(), next(), next(), next(), next(), next(), next(), next(), next(), next(), next())
            }

            override fun newArray(size: Int): Array<ProposalDeeplink?> = arrayOfNulls(size)
        }

        /**
         * A coordinate pair is kept only when both parameters parse as doubles; pickup_lat=40.7
         * without pickup_lng gives null.
         */
        private fun latLng(uri: Uri, latKey: String, lngKey: String): ViaLatLng? {
            val lat = uri.getQueryParameter(latKey)?.toDoubleOrNull() ?: return null
            val lng = uri.getQueryParameter(lngKey)?.toDoubleOrNull() ?: return null
            return ViaLatLng(lat, lng)
        }
    }
}
