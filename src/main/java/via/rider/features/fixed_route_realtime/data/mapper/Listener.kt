package via.rider.features.fixed_route_realtime.data.mapper

import via.rider.activities.multileg.AnalyticsDataForMultileg
import via.rider.features.trip_details.model.TripRouteUIModel

/** What [FixedRouteRealtimeUpdater] asks its host for when it reports a live ETA. */
interface Listener {
    fun getAnalyticsData(): AnalyticsDataForMultileg?

    fun getPickupStopId(): String?

    fun getDropoffStopId(routeModel: TripRouteUIModel): String?
}
