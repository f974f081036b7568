package via.rider.activities.support

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import via.rider.frontend.response.GetSupportActionDetailsResponse
import via.rider.frontend.response.GetSupportActionsListResponse

/** The support actions the server offers the rider, and the details of one (to execute it). */
interface SupportActionsApi {
    @POST("/ops/rider/support/actions/get")
    fun getSupportActionsList(@Body body: Any): Call<GetSupportActionsListResponse>

    @POST("/ops/rider/support/action/details/get")
    fun getSupportActionDetails(@Body body: Any): Call<GetSupportActionDetailsResponse>
}
