package via.rider.features.heartbeat

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import via.rider.features.heartbeat.model.HeartbeatInfo

@Singleton
class HeartBeatInfoRepositoryImpl @Inject constructor() : HeartbeatInfoRepository {
    private val heartbeatInfoState = MutableStateFlow(HeartbeatInfo.EMPTY)
    private val failures = MutableSharedFlow<Throwable>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    override fun getHeartbeatInfo(): HeartbeatInfo = heartbeatInfoState.value

    override fun getHeartbeatInfoFlow(): StateFlow<HeartbeatInfo> = heartbeatInfoState

    override fun getHeartbeatFailureFlow(): Flow<Throwable> = failures

    override fun onHeartbeatFailure(error: Throwable) {
        failures.tryEmit(error)
    }

    override fun updateHeartbeatInfo(update: (HeartbeatInfo) -> HeartbeatInfo) {
        heartbeatInfoState.update(update)
    }

    override fun clear() {
        heartbeatInfoState.value = HeartbeatInfo.EMPTY
    }
}
