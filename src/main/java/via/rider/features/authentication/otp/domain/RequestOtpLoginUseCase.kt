package via.rider.features.authentication.otp.domain

import javax.inject.Inject
import via.rider.frontend.entity.verification.VerificationType

/** Sends the rider a login code for their phone number. */
class RequestOtpLoginUseCase @Inject constructor(private val otpRepository: OtpRepository) {
    suspend fun execute(mobileNumber: String?, countryCode: String?, verificationType: VerificationType): Result<Unit> =
        otpRepository.startOtpVerification(mobileNumber.orEmpty(), countryCode.orEmpty(), verificationType)
}
