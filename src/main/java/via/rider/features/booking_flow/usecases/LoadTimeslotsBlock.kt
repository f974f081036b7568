package via.rider.features.booking_flow.usecases

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import via.rider.frontend.response.PrescheduledTimeslotsResponse

/**
 * Loads the timeslots of all supported timeslot methods concurrently and returns the
 * filtered responses.
 */
internal suspend fun loadTimeslotsBlock(
    coroutineScope: CoroutineScope,
    currentMetaData: ScheduleRideStepMetadata,
    delegate: BookingScheduleRideSelectViewModelDelegateImpl
): List<PrescheduledTimeslotsResponse> {

    // Load data for all timeslot methods async
    val deferred = currentMetaData.timeslotMethods.supportedTimeslotsMethods.orEmpty().map { method ->
        coroutineScope.async {
            // Each method loads in its own async child of coroutineScope, so requests overlap.
            // Awaiting in list order keeps responses in supportedTimeslotsMethods order. A null
            // isOriginInZone does not limit results to prescheduled.
            delegate.loadTimeslotsForMethod(currentMetaData, method)
        }
    }

    // Wait for all to finish and filter the responses
    return deferred.map { it.await() }.filterValidTimeslots(
        // Origin is not in zone, prescheduled only
        isOriginOutOfZone = currentMetaData.isOriginInZone == false
    )
}
