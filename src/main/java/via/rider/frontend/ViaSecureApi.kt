/*
 * Declares four Retrofit POST calls under /ops/rider/payment for payment methods, sessions and
 * providers. Each is tagged with ViaRequestAction set to ACTION_CREATE_PAYMENT_SESSION. That
 * annotation has runtime retention, so code holding the invoked Method can read the action from
 * it.
 */
package via.rider.frontend

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import via.rider.frontend.response.AddEditCreditCardResponse
import via.rider.frontend.response.InitPaymentProviderResponse
import via.rider.frontend.response.PaymentSessionResponse

/** Payment calls of the rider backend; each carries the security headers of its action. */
interface ViaSecureApi {
    @ViaRequestAction(SecureRequestAction.ACTION_CREATE_PAYMENT_SESSION)
    @POST("/ops/rider/payment/method/init")
    fun initPaymentMethod(@Body body: Any): Call<AddEditCreditCardResponse>

    /**
     * Shares AddEditCreditCardResponse with the init call, so a caller can handle both replies the
     * same way.
     */
    @ViaRequestAction(SecureRequestAction.ACTION_CREATE_PAYMENT_SESSION)
    @POST("/ops/rider/payment/method/edit")
    fun editPaymentMethod(@Body body: Any): Call<AddEditCreditCardResponse>

    @ViaRequestAction(SecureRequestAction.ACTION_CREATE_PAYMENT_SESSION)
    @POST("/ops/rider/payment/session/create")
    fun createPaymentSession(@Body body: Any): Call<PaymentSessionResponse>

    @ViaRequestAction(SecureRequestAction.ACTION_CREATE_PAYMENT_SESSION)
    @POST("/ops/rider/payment/provider/init")
    fun initPaymentProvider(@Body body: Any): Call<InitPaymentProviderResponse>
}
