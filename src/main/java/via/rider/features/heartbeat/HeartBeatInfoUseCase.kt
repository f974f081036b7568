package via.rider.features.heartbeat

import via.rider.features.heartbeat.model.FastHeartbeatInfo

/**
 * Asks for fast heartbeats until the ride status changes (e.g. right after booking), and stops asking.
 */
class HeartBeatInfoUseCase(private val heartbeatInfoRepository: HeartbeatInfoRepository) {
    fun start() {
        heartbeatInfoRepository.updateHeartbeatInfo {
            it.copy(fastHeartbeatUntilRideStatusChangeInfo = FastHeartbeatInfo(it.rideStatus, it.interModalData?.rideStatus))
        }
    }

    fun clear() {
        heartbeatInfoRepository.updateHeartbeatInfo { it.copy(fastHeartbeatUntilRideStatusChangeInfo = null) }
    }
}
