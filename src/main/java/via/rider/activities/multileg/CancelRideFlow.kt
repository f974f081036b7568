package via.rider.activities.multileg

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.CancelPrescheduledRecurringSeriesRideRequest
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse
import via.rider.infra.frontend.repository.core.Resource

/**
 * The cancellation of one prescheduled ride of the trip, reported as a [Resource]: loading while the request is
 * in flight, then the server's answer or its error. The series the ride belongs to is kept.
 */
internal class CancelRideFlow(
    private val credentials: WhoAmI?,
    private val cityId: Long?,
    private val rideId: Long,
    private val clientDetails: ClientDetails?,
    private val cancellationReason: String?,
) {
    /** Sends the request once and returns the live data it reports to. */
    fun asLiveData(): LiveData<Resource<out CancelPrescheduledRecurringSeriesRideResponse>> {
        val liveData = MutableLiveData<Resource<out CancelPrescheduledRecurringSeriesRideResponse>>(Resource.loading(null))
        CancelPrescheduledRecurringSeriesRideRequest(
            credentials,
            cityId,
            rideId,
            false,
            clientDetails,
            cancellationReason,
            { response -> liveData.postValue(Resource.success(response)) },
            { error -> liveData.postValue(Resource.error(error, null)) },
        ).send()
        return liveData
    }
}
