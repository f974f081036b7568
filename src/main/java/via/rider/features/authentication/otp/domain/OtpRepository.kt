package via.rider.features.authentication.otp.domain

import via.rider.features.authentication.otp.data.network.model.CheckVerificationResponse
import via.rider.frontend.entity.verification.VerificationType

/** One-time-password login by phone: send the code, then check what the rider typed. */
interface OtpRepository {
    suspend fun startOtpVerification(phone: String, countryCode: String, verificationType: VerificationType): Result<Unit>

    suspend fun checkOtpVerification(phone: String, countryCode: String, verificationCode: String): Result<CheckVerificationResponse>
}
