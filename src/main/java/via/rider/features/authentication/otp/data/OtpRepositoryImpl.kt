/*
 * Sends the two steps of phone-code verification to OtpApi: a start request and a check of the
 * entered code. Both build their request body from the same context. It attaches stored account
 * credentials only when the user is not JWT-authenticated, plus client details, the city id and a
 * sign-up type that falls back to a default. The check also sends resolved sub-services and stores
 * the returned rider tokens before handing back the response. Each call wraps all its steps in
 * runCatching, so any exception thrown along the way becomes a failed Result.
 */
package via.rider.features.authentication.otp.data

import via.rider.account.AccountRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.authentication.jwt.domain.JwtRepository
import via.rider.features.authentication.otp.data.network.OtpApi
import via.rider.features.authentication.otp.data.network.model.CheckVerificationRequestBody
import via.rider.features.authentication.otp.data.network.model.CheckVerificationResponse
import via.rider.features.authentication.otp.data.network.model.StartVerificationRequestBody
import via.rider.features.authentication.otp.domain.OtpRepository
import via.rider.features.city.CityManager
import via.rider.features.subservices.usecase.ResolveSubServicesUseCase
import via.rider.frontend.entity.verification.VerificationType
import via.rider.repository.LocalRiderConfigurationRepository
import via.rider.util.ClientUtil

class OtpRepositoryImpl(
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val clientUtil: ClientUtil,
    private val localRiderConfigurationRepository: LocalRiderConfigurationRepository,
    private val cityManager: CityManager,
    private val otpApi: OtpApi,
    private val getSelectedSubServiceOrAllSubServices: ResolveSubServicesUseCase,
    private val jwtRepository: JwtRepository
) : OtpRepository {

    override suspend fun checkOtpVerification(
        phone: String,
        countryCode: String,
        verificationCode: String
    ): Result<CheckVerificationResponse> = runCatching {
        val isAuthenticated = isUserJwtAuthenticatedUseCase.isUserJwtAuthenticated()
        // Credentials are sent only as a fallback identity: a JWT-authenticated user sends null,
        // and an empty credentials value also yields null.
        val whoAmI = if (!isAuthenticated) accountRepository.credentials.orElse(null) else null
        val clientDetails = clientUtil.getDetails()
        val cityId = cityManager.getCityId()
        // Either missing sign-up configurations or a missing sign-up type selects
        // DEFAULT_SIGN_UP_TYPE.
        val signUpType = localRiderConfigurationRepository.signUpConfigurations?.signUpType
            ?: DEFAULT_SIGN_UP_TYPE
        val subServices = getSelectedSubServiceOrAllSubServices.resolveSubServices()

        val requestBody = CheckVerificationRequestBody(
            whoAmI = whoAmI,
            clientDetails = clientDetails,
            phone = phone,
            countryCode = countryCode,
            verificationCode = verificationCode,
            cityId = cityId,
            signUpType = signUpType,
            subServices = subServices
        )

        val response = otpApi.checkPhoneVerification(requestBody)
        // Tokens are saved only after the API call returns, so if it throws nothing is saved and
        // the failure is returned. If saving throws, the whole Result fails even though the server
        // already accepted the code.
        jwtRepository.saveRiderTokens(response.riderTokens)

        response
    }

    override suspend fun startOtpVerification(
        phone: String,
        countryCode: String,
        verificationType: VerificationType
    ): Result<Unit> = runCatching {
        val isAuthenticated = isUserJwtAuthenticatedUseCase.isUserJwtAuthenticated()
        val whoAmI = if (!isAuthenticated) accountRepository.credentials.orElse(null) else null
        val clientDetails = clientUtil.getDetails()
        val cityId = cityManager.getCityId()
        val signUpType = localRiderConfigurationRepository.signUpConfigurations?.signUpType
            ?: DEFAULT_SIGN_UP_TYPE

        // Unlike the check request, this body carries the chosen way of communication and
        // advertises automatic SMS verification support, and it sends no sub-services.
        val startVerificationRequestBody = StartVerificationRequestBody(
            whoAmI = whoAmI,
            clientDetails = clientDetails,
            phone = phone,
            countryCode = countryCode,
            wayOfCommunication = verificationType,
            cityId = cityId,
            signUpType = signUpType,
            supportedFeatures = listOf("AUTOMATIC_SMS_VERIFICATION")
        )

        // Whatever the API returns is discarded, so success here only means that no exception was
        // thrown.
        otpApi.startPhoneVerification(startVerificationRequestBody)
    }

    private companion object {
        private const val DEFAULT_SIGN_UP_TYPE = "email_password"
    }
}
