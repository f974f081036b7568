package via.rider.features.upcomingrides.data.network

import retrofit2.http.GET
import retrofit2.http.Query
import via.rider.features.upcomingrides.data.network.model.UpcomingJourneysResponse

interface UpcomingRidesApi {
    /** Rides whose pickup falls between [from] and [to] (ISO-8601), without the excluded statuses. */
    @GET("/ops/rider/rides")
    suspend fun getRides(
        @Query("from") from: String,
        @Query("to") to: String,
        @Query("include") include: List<String>,
        @Query("group_by") groupBy: String,
        @Query("exclude_statuses") excludeStatuses: List<String>,
    ): UpcomingJourneysResponse
}
