/*
 * Retrofit service for phone verification. startPhoneVerification sends the code and returns
 * nothing, so only its success or its thrown failure matters. checkPhoneVerification then checks
 * the typed code and returns the server's response.
 */
package via.rider.features.authentication.otp.data.network

import retrofit2.http.Body
import retrofit2.http.POST
import via.rider.features.authentication.otp.data.network.model.CheckVerificationRequestBody
import via.rider.features.authentication.otp.data.network.model.CheckVerificationResponse
import via.rider.features.authentication.otp.data.network.model.StartVerificationRequestBody

interface OtpApi {
    @POST("/account/rider/phone/verification/start")
    suspend fun startPhoneVerification(@Body body: StartVerificationRequestBody)

    @POST("/account/rider/phone/verification/check")
    suspend fun checkPhoneVerification(@Body body: CheckVerificationRequestBody): CheckVerificationResponse
}
