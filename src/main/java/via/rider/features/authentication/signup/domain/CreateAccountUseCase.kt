/*
 * Builds the sign-up request from the rider's details, the client details, the current city and
 * the location, then posts it through SignupApi. On success it stores both login forms the
 * response carries: the legacy credentials in AccountRepository and the JWT tokens in
 * JwtRepository. Everything runs inside runCatching, so an exception from building, sending or
 * storing becomes a failed Result instead of propagating.
 */
package via.rider.features.authentication.signup.domain

import javax.inject.Inject
import via.rider.account.AccountRepository
import via.rider.features.authentication.jwt.domain.JwtRepository
import via.rider.features.authentication.signup.data.network.SignupApi
import via.rider.features.authentication.signup.data.network.model.CreateAccountRequestBody
import via.rider.features.authentication.signup.data.network.model.CreateAccountResponse
import via.rider.features.city.CityManager
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.LocationObject
import via.rider.frontend.entity.rider.RiderInfo
import via.rider.repository.LocalRiderConfigurationRepository
import via.rider.util.ClientUtil

/**
 * Creates the rider's account at [location] and signs the new rider in: the returned identity and tokens are
 * stored before the response is handed back. Any failure comes back as a failed Result.
 */
class CreateAccountUseCase @Inject constructor(
    private val signupApi: SignupApi,
    private val clientUtil: ClientUtil,
    private val cityManager: CityManager,
    private val localRiderConfigurationRepository: LocalRiderConfigurationRepository,
    private val accountRepository: AccountRepository,
    private val jwtRepository: JwtRepository
) {
    suspend fun execute(riderInfo: RiderInfo, location: ViaLatLng?): Result<CreateAccountResponse> = runCatching {
        // With no sign-up configuration, or one without a type, the request is sent as
        // "email_password". isSupportWavMultiCity is always true.
        val body = CreateAccountRequestBody(
            riderInfo = riderInfo,
            clientDetails = clientUtil.details,
            cityId = cityManager.cityId,
            location = LocationObject(location),
            signUpType = localRiderConfigurationRepository.signUpConfigurations?.signUpType ?: DEFAULT_SIGN_UP_TYPE,
            isSupportWavMultiCity = true
        )
        // Credentials are saved only when the response has a WhoAmI with a non-null id. The tokens
        // are passed to saveRiderTokens on every successful call, even when riderTokens is null.
        signupApi.createAccount(body).also { response ->
            response.whoAmI?.let { whoAmI -> whoAmI.id?.let { accountRepository.saveCredentials(it, whoAmI.authToken) } }
            jwtRepository.saveRiderTokens(response.riderTokens)
        }
    }

    /**
     * DEFAULT_SIGN_UP_TYPE equals the value LoginUseCase2 treats as email and password login, so a
     * missing sign-up type means the same in both places.
     */
    private companion object {
        const val DEFAULT_SIGN_UP_TYPE = "email_password"
    }
}
