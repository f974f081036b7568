package via.rider.features.fixed_route_realtime.data.api

import retrofit2.http.GET
import retrofit2.http.Query
import via.rider.features.fixed_route_realtime.data.model.FixedRouteTripsResponse

interface FixedRouteRealTimeApi {
    /**
     * The next trips of the routes between two stops from [time]: "full" with the static route
     * data, "realtime" with the live part only.
     */
    @GET("/ops/rider/fixed_route/trips")
    suspend fun refreshFixedRoute(
        @Query("from") from: String,
        @Query("time") time: Long,
        @Query("refresh_option") refreshOption: String,
        @Query("to") to: String?,
        @Query("limit_trips") limitTrips: Int? = null,
        @Query("route_ids") routeIds: List<String>? = null,
        @Query("trip_ids") tripIds: List<String>? = null,
    ): FixedRouteTripsResponse
}
