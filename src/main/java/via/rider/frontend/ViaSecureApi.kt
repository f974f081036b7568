package via.rider.frontend

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import via.rider.frontend.response.AddEditCreditCardResponse

/** Payment calls of the rider backend; each carries the security headers of its action. */
interface ViaSecureApi {
    @ViaRequestAction(SecureRequestAction.ACTION_CREATE_PAYMENT_SESSION)
    @POST("/ops/rider/payment/method/init")
    fun initPaymentMethod(@Body body: Any): Call<AddEditCreditCardResponse>
}
