/*
 * Keeps the latest upcoming journeys in a singleton state flow and exposes them after removing
 * legs whose request ids are among the multi-leg repository's ride ids. Nothing is loaded until
 * invalidateUpcomingRides is called, so until then the state is an empty list.
 */
package via.rider.features.upcomingrides.usecase

import javax.inject.Singleton
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import via.rider.activities.multileg.MultiLegRepository
import via.rider.features.recaptcha.retry
import via.rider.features.upcomingrides.data.network.model.UpcomingJourneyData
import via.rider.infra.logging.ViaLogger

@Singleton
class UpcomingRidesRepository @Inject constructor(
    private val upcomingRideUseCase: GetUpcomingRideUseCase,
    private val multiLegRepository: MultiLegRepository
) {
    private val upcomingRidesState = MutableStateFlow<List<UpcomingJourneyData>>(emptyList())

    /**
     * combine emits only once both flows have produced a value, then re-runs the filter whenever
     * either emits again.
     */
    private val upcomingRidesFlow = combine(
        upcomingRidesState,
        multiLegRepository.getRideIds(),
    ) { journeys, rideIds ->
        filterOutRideIds(journeys, rideIds)
    }

    val upcomingRides: Flow<List<UpcomingJourneyData>>
        get() = upcomingRidesFlow

    // Drops legs whose request id is among the given ride ids, and journeys left without legs
    private fun filterOutRideIds(
        journeys: List<UpcomingJourneyData>,
        rideIds: List<Long>
    ): List<UpcomingJourneyData> {
        if (rideIds.isEmpty()) {
            return journeys
        }
        return journeys.mapNotNull { journey ->
            val filteredLegs = (journey.journeyLegs ?: emptyList()).filterNot { leg ->
                val requestId = leg.viaRideData?.requestId?.toLongOrNull()
                requestId in rideIds
            }

            if (filteredLegs.isEmpty()) {
                null
            } else {
                journey.copy(journeyLegs = filteredLegs)
            }
        }
    }

    suspend fun invalidateUpcomingRides() {
        // getOrThrow turns a failed Result into an exception that retry can see, and shouldRetry
        // accepts every exception.
        val upcomingRides = retry(
            { upcomingRideUseCase().getOrThrow() },
            "Get upcoming rides",
            { emptyList() },
            { shouldRetry(it) },
            logger
        )
        upcomingRidesState.value = upcomingRides
    }

    private fun shouldRetry(it: Exception): Boolean {
        return true
    }

    companion object {
        private val logger = ViaLogger.getLogger(UpcomingRidesRepository::class.java)
    }
}
