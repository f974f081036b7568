/*
 * Bundles nullable public transport timetable inputs: a point-of-interest ID, origin and
 * destination coordinates, a selected timestamp and walking time.
 */
package via.rider.uimodel

import com.google.android.gms.maps.model.LatLng

data class PublicTransportTimetableData(
    val poiId: String?,
    val origin: LatLng?,
    val destination: LatLng?,
    val selectedTimestamp: Long?,
    val walkingTimeToWlp: Long?
)
