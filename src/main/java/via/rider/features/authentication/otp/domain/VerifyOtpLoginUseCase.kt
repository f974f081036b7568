package via.rider.features.authentication.otp.domain

import javax.inject.Inject
import via.rider.features.authentication.otp.data.network.model.CheckVerificationResponse
import via.rider.frontend.entity.person.PhoneDetails

/** Checks the login code the rider typed for their phone; a valid code signs the rider in. */
class VerifyOtpLoginUseCase @Inject constructor(private val otpRepository: OtpRepository) {
    suspend fun execute(phoneDetails: PhoneDetails, code: String): Result<CheckVerificationResponse> =
        otpRepository.checkOtpVerification(phoneDetails.e164Format.orEmpty(), phoneDetails.countryPhoneCode.orEmpty(), code)
}
