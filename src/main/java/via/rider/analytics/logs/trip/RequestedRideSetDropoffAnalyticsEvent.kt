/*
 * Builds the drop-off analytics event for a chosen destination under operational consent, doing
 * all its work in the constructor. It looks up the service-area polygon that contains the
 * destination and records the coordinates, selection option, type and favorite label. It then logs
 * the time since the shared AnalyticsSession was last updated and resets that timer, so
 * constructing the event changes the session's state.
 */
package via.rider.analytics.logs.trip

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.service_area.ServiceAreaUtils
import via.rider.features.service_area.module.PolygonsUpdateDelegateImpl
import via.rider.features.service_area.usecase.GetPolygonByLocationUseCase
import via.rider.features.user_engagement.analytics.AnalyticsSession
import via.rider.features.user_engagement.analytics.di.UserEngagementEntryPoint
import via.rider.model.FavoriteLabelFormatter
import via.rider.model.LocationSource
import via.rider.model.SelectionOption
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection
import via.sdk.consentmanager.ConsentType

class RequestedRideSetDropoffAnalyticsEvent(
    destination: UserLocationSelection
) : BaseAnalyticsEvent(consentTypes = setOf(ConsentType.OPERATIONAL)){
    override val name: String get() = "requestedridesetdropoff"
    private val userEngagementAnalytics: AnalyticsSession
    private val serviceAreaUseCase: GetPolygonByLocationUseCase

    init {
        val entryPoint = UserEngagementEntryPoint.get()
        userEngagementAnalytics = entryPoint.getAnalytics()
        serviceAreaUseCase = GetPolygonByLocationUseCase(PolygonsUpdateDelegateImpl.provideService())

        val polygon = serviceAreaUseCase.getPolygon(
            ServiceAreaUtils.fromLatLng(destination.latLng),
            true
        )
        // A missing polygon, or a polygon without an id, is logged as "-1".
        val polygonId = polygon?.id?.toString() ?: "-1"
        parameters["destination_polygon_id"] = polygonId
        parameters["destination_lat"] = destination.latLng.lat.toString()
        parameters["destination_long"] = destination.latLng.lng.toString()
        parameters["dropoff_selection_option"] = destination.source.analyticsName

        // "poi" is reported only when both the option and the type are POI; a null location type
        // falls back to the NotAvailable name.
        val dropoffSelectionType = if (destination.source == SelectionOption.PoiSelection
            && destination.locationType == LocationSource.Poi)
        {
            "poi"
        } else {
            destination.locationType?.analyticsName ?: LocationSource.NotAvailable.analyticsName
        }
        parameters["dropoff_selection_type"] = dropoffSelectionType

        // A non-favorite or null type passes null to the formatter, unlike the -1 used by
        // RequestRideAnalyticsEvent.
        val favoriteType = (destination.locationType as? LocationSource.Favorites)?.type
        parameters["dropoff_favorite_label"] = FavoriteLabelFormatter.format(favoriteType)
        // The duration must be read before the reset on the next line. In the opposite order it
        // would be measured from this event instead of from the previous update.
        parameters["time to set dropoff"] = userEngagementAnalytics.getDurationSinceLastUpdate()
        userEngagementAnalytics.updateLastUpdateTime()
    }
}
