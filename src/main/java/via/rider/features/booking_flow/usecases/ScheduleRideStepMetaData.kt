/*
 * Holds what a schedule-ride step needs: origin, an optional destination, the timeslot methods, an
 * optional zone flag and the return-trip start timestamp.
 */
package via.rider.features.booking_flow.usecases

import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse

data class ScheduleRideStepMetaData(
    val origin: ViaLatLng,
    val destination: ViaLatLng?,
    val timeslotMethods: PrescheduledTimeslotsMethodsResponse,
    val isOriginInZone: Boolean?,
    val returnTripStartTimestamp: Long?,
)
