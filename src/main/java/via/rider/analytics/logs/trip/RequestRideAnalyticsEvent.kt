/*
 * Builds the "Request ride" analytics event for Mixpanel and Appsflyer under operational consent,
 * filling every parameter once in the constructor. Null inputs are logged as "N/A", and sources
 * that are not favorites get favorite type -1. Pickup and drop-off go through the same mapping, so
 * their keys stay parallel.
 */
package via.rider.analytics.logs.trip

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.managers.PlusOneTypesManager
import via.rider.model.FavoriteLabelFormatter
import via.rider.model.LocationSource
import via.rider.model.SelectionOption
import via.sdk.consentmanager.ConsentType

class RequestRideAnalyticsEvent(
    isFromDeeplink: Boolean = false,
    passengers: Int? = null,
    viaOriginLatLng: ViaLatLng? = null,
    pickupSelectionOption: SelectionOption = SelectionOption.DefaultMapZoomLevel,
    pickupSelectionType: LocationSource = LocationSource.NotAvailable,
    viaDestinationLatLng: ViaLatLng? = null,
    dropOffSelectionOption: SelectionOption = SelectionOption.DefaultMapZoomLevel,
    dropOffSelectionType: LocationSource = LocationSource.NotAvailable,
    balanceRideCredit: Double?,
) : BaseAnalyticsEvent(
    consentTypes = setOf(ConsentType.OPERATIONAL),
    targetProviders = setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Appsflyer)
) {
    override val name: String
        get() = "Request ride"

    init {
        // Only a Favorites source carries a type; any other source uses -1 as the value handed to
        // FavoriteLabelFormatter.
        val pickupFavoriteType = if (pickupSelectionType is LocationSource.Favorites)
            pickupSelectionType.type else -1
        val dropOffFavoriteType = if (dropOffSelectionType is LocationSource.Favorites)
            dropOffSelectionType.type else -1

        // Booleans are logged as the capitalized strings "True" and "False".
        parameters["is_generated_by_deeplink"] = if (isFromDeeplink) {
            "True"
        } else {
            "False"
        }

        // Falls back from the explicit count to the value currently held by the
        // PlusOneTypesManager singleton, then to "N/A". For example, passengers = 2 gives "2"
        // without reading the manager.
        val nPassengers = passengers?.toString()
            ?: PlusOneTypesManager.getInstance().passengerCount.value?.toString()
            ?: "N/A"
        parameters["n_passengers"] = nPassengers

        parameters["credit_remaining"] = balanceRideCredit?.toString() ?: "N/A"

        parameters["origin_lat"] = viaOriginLatLng?.lat?.toString() ?: "N/A"
        parameters["origin_long"] = viaOriginLatLng?.lng?.toString() ?: "N/A"

        parameters["pickup_selection_option"] = pickupSelectionOption.analyticsName
        // Reports "poi" only when both the selection option and the location source are POI. In
        // every other case the source's own analytics name is used.
        parameters["pickup_selection_type"] = if (pickupSelectionOption == SelectionOption.PoiSelection
            && pickupSelectionType == LocationSource.Poi
        ) {
            "poi"
        } else {
            pickupSelectionType.analyticsName
        }
        parameters["pickup_favorite_label"] = FavoriteLabelFormatter.format(pickupFavoriteType)

        parameters["destination_lat"] = viaDestinationLatLng?.lat?.toString() ?: "N/A"
        parameters["destination_long"] = viaDestinationLatLng?.lng?.toString() ?: "N/A"
        parameters["dropoff_selection_option"] = dropOffSelectionOption.analyticsName
        // Same rule as pickup, so a POI option with a non-POI source still reports the source's
        // name.
        parameters["dropoff_selection_type"] = if (dropOffSelectionOption == SelectionOption.PoiSelection
            && dropOffSelectionType == LocationSource.Poi
        ) {
            "poi"
        } else {
            dropOffSelectionType.analyticsName
        }
        parameters["dropoff_favorite_label"] = FavoriteLabelFormatter.format(dropOffFavoriteType)
    }
}
