/*
 * Sends feedback on a ride: its id, rating, comment, labels, selected tip position and custom tip
 * amount, as six keys alongside identity, city and client details. Null arguments still go into
 * the map under their keys.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.ride.FeedbackLabel
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.AddRideFeedbackResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

class AddRideFeedbackRequest(
    whoAmI: WhoAmI?,
    rideId: Long?,
    rating: Int?,
    comment: String?,
    labels: List<FeedbackLabel>?,
    selectedTipPosition: Int?,
    customTipAmount: Int?,
    clientDetails: ClientDetails?,
    cityId: Long?,
    responseListener: ResponseListener<AddRideFeedbackResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<AddRideFeedbackResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("ride_id" to rideId, "rating" to rating, "comment" to comment, "labels" to labels, "selected_tip_position" to selectedTipPosition, "custom_tip_amount" to customTipAmount)), responseListener, errorListener) {
    /**
     * Builds the Retrofit call from the feedback FieldsReq held by the base request.
     */
    override fun createCall(): Call<AddRideFeedbackResponse> = viaApi.addRideFeedback(mRequest)
}
