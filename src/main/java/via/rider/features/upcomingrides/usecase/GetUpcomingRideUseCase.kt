/*
 * Fetches the rider's journeys for the next 24 hours and keeps those with at least one leg whose
 * ride status is in the upcoming list. Only the API call sits inside runCatching, so a network
 * error becomes a failed Result.
 */
package via.rider.features.upcomingrides.usecase

import javax.inject.Inject
import java.time.Instant
import java.time.temporal.ChronoUnit
import via.rider.features.upcomingrides.data.network.UpcomingRidesApi
import via.rider.features.upcomingrides.data.network.model.UpcomingJourneyData

class GetUpcomingRideUseCase @Inject constructor(
    private val upcomingRidesApi: UpcomingRidesApi
) {
    private val upcomingStatuses: List<String> = listOf("BEFOREPICKUP")

    suspend operator fun invoke(): Result<List<UpcomingJourneyData>> {
        return runCatching {
            // Both ends are sent as UTC ISO-8601 strings from Instant.toString(), covering now to
            // 24 hours later.
            val start = Instant.now()
            val end = start.plus(24, ChronoUnit.HOURS)

            upcomingRidesApi.getRides(
                start.toString(),
                end.toString(),
                listOf("journey"),
                "journey",
                listOf("DROPPEDOFF", "NOSHOW", "UNSUCCESSFUL_DROPOFF")
            )
        }.map { response ->
            // Keep only journeys that have at least one leg still waiting for pickup
            response.data.filter { journey ->
                val legs = journey.journeyLegs ?: emptyList()
                // Journeys with null or empty legs are dropped, and a leg with no ride data gives
                // a null status, which never matches.
                legs.any { leg ->
                    leg.viaRideData?.rideStatus in upcomingStatuses
                }
            }
        }
    }

    companion object
}
