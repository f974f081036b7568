package via.rider.activities.multileg

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * How many passengers ride on the trip shown in the trip details: first the count the proposal was booked with,
 * then the count the heartbeat of the accepted ride reports. Null while no count is known.
 */
class ConcessionResponseManager {
    private val passengerCountState = MutableStateFlow<Int?>(null)

    fun passengerCount(): StateFlow<Int?> = passengerCountState.asStateFlow()

    fun resetPassengerCount(passengerCount: Int?) {
        passengerCountState.value = passengerCount
    }
}
