package via.rider.features.common.use_case

import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import via.rider.features.heartbeat.HeartBeatManager
import via.rider.features.upcomingrides.usecase.UpcomingRidesRepository
import via.rider.infra.logging.ViaLogger

/**
 * The follow-up of a ride cancellation: a high-priority heartbeat is requested so the cancelled
 * ride leaves the map and trip details, and the upcoming rides are reloaded so it leaves the
 * banner. [onDone] runs once both are done, also when either of them failed.
 */
class OnRideCancelledUseCase @Inject constructor(
    private val heartBeatManager: HeartBeatManager,
    private val upcomingRidesRepository: UpcomingRidesRepository,
) {
    suspend operator fun invoke(rideId: Long, onDone: () -> Unit) {
        logger.debug("Ride $rideId cancelled, refreshing heartbeat and upcoming rides")
        try {
            heartBeatManager.sendHeartBeatRequest(null, true)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.warning("Refresh after cancelling ride $rideId failed", e)
        }
        try {
            upcomingRidesRepository.invalidateUpcomingRides()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.warning("Refresh after cancelling ride $rideId failed", e)
        }
        onDone()
    }

    private companion object {
        val logger: ViaLogger = ViaLogger.getLogger(OnRideCancelledUseCase::class.java)
    }
}
