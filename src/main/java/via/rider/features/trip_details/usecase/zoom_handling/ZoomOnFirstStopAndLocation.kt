/*
 * Frames the rider's initial location together with the start of the first leg that has a known
 * starting point. The result marks LOCATION as the current button and ROUTE as the next, so the
 * following press switches to the whole-route zoom.
 */
package via.rider.features.trip_details.usecase.zoom_handling

import via.rider.features.city.CityManager
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.trip_details.model.TripRoutePublicTransportLegUIModel
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.features.trip_details.model.TripRouteViaLegUIModel
import via.rider.features.zoom_button.model.MultiLegZoomUiModel
import via.rider.features.zoom_button.model.ZoomState
import via.rider.features.zoom_button.model.type.MultiLegZoomType
import via.rider.util.ViaLocationProvider
import via.rider.util.GeoUtils

class ZoomOnFirstStopAndLocation(
    private val viaLocationProvider: ViaLocationProvider,
    private val cityManager: CityManager
) : (TripRouteUIModel, MapElementsModelsContainer) -> ZoomState? {
    override fun invoke(
        tripRoute: TripRouteUIModel,
        map: MapElementsModelsContainer
    ): ZoomState? {
        // Legs are scanned lazily in order, and the first one that yields a point wins. A public
        // transport leg offers its first polyline point and is skipped when the polyline is null
        // or empty. A Via leg offers its pickup, and other leg types are skipped. With no such
        // point the method returns null.
        val start = tripRoute.legs.asSequence().mapNotNull {
            when (it) {
                is TripRoutePublicTransportLegUIModel -> it.polyline?.firstOrNull()

                is TripRouteViaLegUIModel -> it.pickupLatLng

                else -> null
            }
        }.firstOrNull() ?: return null

        // Without city info no initial location can be computed, so no zoom is produced.
        val cityInfo = cityManager.cityInfo ?: return null
        val location = GeoUtils.getInitialLocation(viaLocationProvider, cityInfo)
        return ZoomState.ZoomOnPoints(
            points = listOf(location, start),
            nextZoomButtonUIModel = MultiLegZoomUiModel(MultiLegZoomType.ROUTE),
            currentZoomButtonUIModel = MultiLegZoomUiModel(MultiLegZoomType.LOCATION)
        )
    }
}
