/*
 * Builds the operational-consent analytics event for setting a pickup, filling all its parameters
 * once at construction. The init block looks up the service polygon at the origin's location, then
 * records the polygon id, the coordinates and how the pickup was chosen.
 */
package via.rider.analytics.logs.trip

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.service_area.module.PolygonsUpdateDelegateImpl
import via.rider.features.service_area.toLocation
import via.rider.features.service_area.usecase.GetPolygonByLocationUseCase
import via.rider.model.FavoriteLabelFormatter
import via.rider.model.LocationSource
import via.rider.model.SelectionOption
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection
import via.sdk.consentmanager.ConsentType

class RequestedRideSetPickupAnalyticsEvent(origin: UserLocationSelection) : BaseAnalyticsEvent(
    setOf(ConsentType.OPERATIONAL)
) {
    override val name = "requested ride - set pickup"
    /**
     * Declared above the init block so it is already set when init runs, since Kotlin runs
     * property initializers and init blocks in source order.
     */
    private val polygonUseCase = GetPolygonByLocationUseCase(
        PolygonsUpdateDelegateImpl.provideServicePolygonRepository()
    )

    init {
        parameters.apply {
            val originPolygon = polygonUseCase.getPolygon(origin.latLng.toLocation(), true)
            // When no polygon is found, or it has no id, the id is logged as "-1".
            val originId = originPolygon?.id?.toString() ?: "-1"

            put("origin_polygon_id", originId)
            put("origin_lat", origin.latLng.lat.toString())
            put("origin_long", origin.latLng.lng.toString())

            put(
                "pickup_selection_option",
                origin.source.value
            )
            // Reports "poi" only when both the source and the location type are POI; otherwise the
            // location type's analytics name goes through stringOrNull.
            put(
                "pickup_selection_type",
                if (origin.source == SelectionOption.PoiSelection && origin.locationType == LocationSource.Poi) "poi" else stringOrNull(origin.locationType?.analyticsName)
            )
            // Any non-favorite location type casts to null, so the formatter receives a null type.
            put(
                "pickup_favorite_label",
                (origin.locationType as? LocationSource.Favorites)
                    .let { FavoriteLabelFormatter.format(it?.type) }
            )
        }
    }
}
