package via.rider.features.booking_flow.usecases

import kotlinx.coroutines.flow.StateFlow
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse

/**
 * What the schedule step needs to load timeslots. [returnTripStartTimestamp] (seconds) limits the
 * offered times to after the outbound trip.
 */
data class ScheduleRideStepMetadata(
    val origin: ViaLatLng,
    val destination: ViaLatLng?,
    val timeslotMethods: PrescheduledTimeslotsMethodsResponse,
    val isOriginInZone: Boolean?,
    val isScheduleReadyFlow: StateFlow<Boolean>? = null,
    val returnTripStartTimestamp: Long? = null
)
