package via.rider.features.timeslots.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import via.rider.frontend.entity.location.CityInfo
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse

/**
 * The timeslot methods (departure/arrival) and booking types the server offers for the current
 * city and route. The last response stays until the next fetch replaces it.
 */
interface TimeslotMethodsRepository {
    fun markLoaded()

    fun fetchTimeslotMethods(cityId: Long, originLatLng: ViaLatLng, destinationLatLng: ViaLatLng?)

    fun updateBookingTypes(listOf: List<BookingTypeEnum>)

    fun getResponse(): StateFlow<Result<PrescheduledTimeslotsMethodsResponse>?>

    fun getLoading(): StateFlow<Boolean>

    fun getBookingTypes(): MutableStateFlow<List<BookingTypeEnum>>

    /** Responses only, once the first one has come. */
    fun timeslotMethodsFlow(): Flow<Result<PrescheduledTimeslotsMethodsResponse>> = getResponse().filterNotNull()

    fun fetchTimeslots(cityId: Long, origin: ViaLatLng, destination: ViaLatLng?) =
        fetchTimeslotMethods(cityId, origin, destination)

    fun setBookingTypes(bookingTypes: List<BookingTypeEnum>) = updateBookingTypes(bookingTypes)

    /** Without a known city nothing is fetched. */
    fun loadTimeslotMethods(city: CityInfo?, originLatLng: ViaLatLng, destinationLatLng: ViaLatLng?) {
        city?.let { fetchTimeslotMethods(it.cityId, originLatLng, destinationLatLng) }
    }

    /** Forgets the booking types, so no prescheduling type is offered. */
    fun clear() {
        getBookingTypes().value = emptyList()
    }
}
