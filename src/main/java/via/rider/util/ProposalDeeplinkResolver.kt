/*
 * Fills in the missing half of a proposal deep link's pickup and dropoff data: a coordinate
 * becomes an address by reverse geocoding, and an address becomes a coordinate by forward
 * geocoding. Pickup and dropoff run as two concurrent coroutines. Each writes only its own fields
 * of the shared wrapper, which is changed in place and returned as the same instance. Only pickup
 * falls back to the current location.
 */
package via.rider.util

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import via.rider.features.deeplinks.geocoder.DeeplinkGeocoder
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.location.toViaLatLng
import via.rider.model.AddressType
import via.rider.model.ProposalDeeplinkWrapper

/**
 * Utility that completes the missing address/latlng data in a proposal deep-link.
 */
class ProposalDeeplinkResolver(
    private val geocoder: DeeplinkGeocoder,
    private val proposalDeeplink: ProposalDeeplinkWrapper,
    private val currentLocation: ViaLatLng
) {
    /**
     * Returns the completed deep-link.
     */
    suspend fun resolve(): ProposalDeeplinkWrapper {
        // coroutineScope returns only after both children finish; if either geocoding call throws,
        // the other is cancelled and the exception propagates out of resolve.
        coroutineScope {
            val pickupJob = launch { resolvePickupData() }
            val dropoffJob = launch { resolveDropoffData() }
            pickupJob.join()
            dropoffJob.join()
        }
        return proposalDeeplink
    }

    private suspend fun resolvePickupData() {
        with(proposalDeeplink) {
            when {
                pickupLoc != null && (pickupAddress.isNullOrEmpty()) -> {
                    // The value is read again through ?.let because a mutable property cannot be
                    // smart-cast after the null check.
                    pickupLoc?.let {
                        val resGeocoder = geocoder.reverseGeocode(it.googleStyleLatLng, AddressType.PICKUP)
                        pickupAddress = resGeocoder.proposalAddress
                    }
                }

                pickupLoc == null && pickupAddress.isNullOrEmpty().not() -> {
                    pickupAddress?.let {
                        val latLng = geocoder.geocode(it)
                        pickupLoc = latLng.toViaLatLng()
                    }
                }

                // Reached only when both the coordinate and the address are missing; when both are
                // present, no branch matches and nothing changes.
                pickupLoc == null -> {
                    // Use "Current Location" as pickup
                    pickupLoc = this@ProposalDeeplinkResolver.currentLocation
                    val resGeocoder = geocoder.reverseGeocode(this@ProposalDeeplinkResolver.currentLocation.googleStyleLatLng, AddressType.PICKUP)
                    pickupAddress = resGeocoder.proposalAddress
                }
            }
        }
    }

    private suspend fun resolveDropoffData() {
        with(proposalDeeplink) {
            when {
                dropoffLoc != null && (dropoffAddress.isNullOrEmpty()) -> {
                    dropoffLoc?.let {
                        val resGeocoder = geocoder.reverseGeocode(it.googleStyleLatLng, AddressType.DROPOFF)
                        dropoffAddress = resGeocoder.proposalAddress
                    }
                }

                dropoffLoc == null && dropoffAddress.isNullOrEmpty().not() -> {
                    dropoffAddress?.let {
                        val latLng = geocoder.geocode(it)
                        dropoffLoc = latLng.toViaLatLng()
                    }
                }
            }
        }
    }

}
