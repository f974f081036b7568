/*
 * Sends an edit of a prescheduled recurring ride to editPrescheduledRecurringRide. The constructor
 * places the ride, its series and the editSeries flag in one FieldsReq beside identity, city and
 * client details.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Changes a booked prescheduled ride: the one [ride], or with [editSeries] every following ride of [series]. */
class EditPrescheduledRecurringRideRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    ride: PrescheduledRecurringSeriesRide?,
    series: PrescheduledRecurringSeries?,
    editSeries: Boolean,
    responseListener: ResponseListener<PrescheduledRecurringRideResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<PrescheduledRecurringRideResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("prescheduled_recurring_series_ride" to ride, "prescheduled_recurring_series" to series, "edit_series" to editSeries)), responseListener, errorListener) {
    /**
     * The body always carries both the ride and the series, whatever editSeries is. The flag is
     * sent as given, and the response type is PrescheduledRecurringRideResponse in both cases.
     * Either object may be null and is still keyed in the map.
     */
    override fun createCall(): Call<PrescheduledRecurringRideResponse> = viaApi.editPrescheduledRecurringRide(mRequest)
}
