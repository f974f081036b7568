/*
 * Builds the "prescheduling_error" event under operational rather than analytics consent, with the
 * coordinates and addresses of the origin and destination.
 */
package via.rider.analytics.logs.trip.prescheduling

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.AddressEntity
import via.sdk.consentmanager.ConsentType

/**
 * Prescheduling failed for the given origin and destination; either may be missing.
 */
class PreschedulingErrorLog(
    originLatLng: ViaLatLng?,
    originAddress: AddressEntity?,
    destinationLatLng: ViaLatLng?,
    destinationAddress: AddressEntity?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "prescheduling_error"

    init {
        // Each value is sent through toString(). A missing one becomes the text "null", and a
        // present one reads as its class's toString output.
        parameters["origin_lat_lng"] = originLatLng.toString()
        parameters["origin_address"] = originAddress.toString()
        parameters["destination_lat_lng"] = destinationLatLng.toString()
        parameters["destination_address"] = destinationAddress.toString()
    }
}
