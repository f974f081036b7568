/*
 * Updates the rider profile by sending it under "rider_profile".
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.rider.RiderProfile
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.UpdateProfileResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * cityId comes before riderProfile here. A null riderProfile leaves only the common fields in the
 * body.
 */
class UpdateProfileRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    riderProfile: RiderProfile?,
    clientDetails: ClientDetails?,
    responseListener: ResponseListener<UpdateProfileResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<UpdateProfileResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("rider_profile" to riderProfile)), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.updateProfile.
     */
    override fun createCall(): Call<UpdateProfileResponse> = viaApi.updateProfile(mRequest)
}
