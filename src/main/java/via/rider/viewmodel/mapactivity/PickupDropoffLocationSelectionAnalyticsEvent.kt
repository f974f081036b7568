/*
 * Builds the analytics event for one pickup or drop-off choice, sent under operational consent.
 * The pickup flag picks both the event name and the prefix of every parameter key. The location,
 * selection option, place kind and favorite label are then written as parameters.
 */
package via.rider.viewmodel.mapactivity

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.FavoriteLabelFormatter
import via.rider.model.LocationSource
import via.rider.model.LocationType
import via.rider.model.SelectionOption
import via.sdk.consentmanager.ConsentType

/** One pickup or drop-off location chosen by the rider: where, how it was chosen and what kind of place it is. */
class PickupDropoffLocationSelectionAnalyticsEvent(
    latLng: ViaLatLng,
    zoomLevel: SelectionOption,
    pinLocationType: LocationType?,
    pickupLocation: Boolean,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = if (pickupLocation) "pickup location selection" else "dropoff location selection"

    init {
        // With pickupLocation false, the keys read dropoff_lat, dropoff_long and so on.
        val prefix = if (pickupLocation) "pickup" else "dropoff"
        parameters["${prefix}_lat"] = latLng.lat.toString()
        parameters["${prefix}_long"] = latLng.lng.toString()
        parameters["${prefix}_selection_option"] = zoomLevel.analyticsName
        // A POI selection with a POI pin is reported as "poi". Any other pin gives its own
        // analytics name, and a null pin gives the not-available name.
        parameters["${prefix}_selection_type"] =
            if (zoomLevel == SelectionOption.PoiSelection && pinLocationType == LocationSource.Poi) "poi"
            else pinLocationType?.analyticsName ?: LocationSource.NotAvailable.analyticsName
        // Only a favorites pin passes its type to the formatter; any other pin passes null.
        parameters["${prefix}_favorite_label"] = FavoriteLabelFormatter.format((pinLocationType as? LocationSource.Favorites)?.type)
    }
}
