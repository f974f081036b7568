package via.rider.features.booking_flow.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * One booking session: the timing intent chosen before the flow, and whether it came from a deeplink.
 */
data class BookingFlowSessionState(
    val timingIntent: BookingTimingIntent? = null,
    val isFromDeeplink: Boolean = false
)

interface BookingFlowSessionRepository {
    fun sessionStateFlow(): StateFlow<BookingFlowSessionState>
    fun startNewSession()
    fun resetForDeeplink()
    fun setTimingIntent(timingIntent: BookingTimingIntent)
    fun clearSession()
    fun saveTimingIntent(timingIntent: BookingTimingIntent) = setTimingIntent(timingIntent)
    fun resetSession() = clearSession()
    fun clear() = clearSession()
}

/**
 * A new session keeps the timing intent saved from the home screen; clearing drops it.
 */
@Singleton
class BookingFlowSessionRepositoryImpl @Inject constructor() : BookingFlowSessionRepository {
    private val state = MutableStateFlow(BookingFlowSessionState())

    override fun sessionStateFlow(): StateFlow<BookingFlowSessionState> = state.asStateFlow()

    override fun startNewSession() = state.update { BookingFlowSessionState(timingIntent = it.timingIntent) }

    override fun resetForDeeplink() {
        state.value = BookingFlowSessionState(isFromDeeplink = true)
    }

    override fun setTimingIntent(timingIntent: BookingTimingIntent) = state.update { it.copy(timingIntent = timingIntent) }

    override fun clearSession() {
        state.value = BookingFlowSessionState()
    }
}
