package via.rider.account.data_manager

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import via.rider.account.use_case.LogoutExecutionStatus

/**
 * Publishes the outcome of each logout to the screens listening at that moment; a screen opened
 * later does not receive an earlier one.
 */
@Singleton
class AccountDataSource @Inject constructor() {
    private val events = MutableSharedFlow<LogoutExecutionStatus>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    fun statuses(): Flow<LogoutExecutionStatus> = events

    fun updateStatus(status: LogoutExecutionStatus) {
        events.tryEmit(status)
    }
}
