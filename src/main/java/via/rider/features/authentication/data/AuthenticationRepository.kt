/*
 * Sends password-change and rider-unauthorized calls to the authentication API, building each
 * request from the current city, client details and stored credentials. A password change builds
 * the body, sends it, then saves any new identity or tokens from the reply before returning it. An
 * unauthorized report takes two calls: createUnauthorizedRequest captures the current state
 * without suspending, and notifyRiderUnauthorized later turns that snapshot into the network body
 * and sends it.
 */
package via.rider.features.authentication.data

import via.rider.account.data_manager.AccountDataHelper
import via.rider.account.data_manager.AccountManager
import via.rider.account.AccountRepository
import via.rider.features.authentication.data.network.AuthenticationApi
import via.rider.features.authentication.data.network.model.ChangePasswordRequestBody
import via.rider.features.authentication.data.network.model.ChangePasswordResponse
import via.rider.features.authentication.data.network.model.RiderUnauthorizedRequestBody
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.authentication.jwt.domain.JwtRepository
import via.rider.features.city.CityManager
import via.rider.features.subservices.usecase.ResolveSubServicesUseCase
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.util.ClientUtil

class AuthenticationRepository(
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val clientUtil: ClientUtil,
    private val cityManager: CityManager,
    private val authenticationApi: AuthenticationApi,
    private val accountManager: AccountManager,
    private val getSelectedSubServiceOrAllSubServices: ResolveSubServicesUseCase,
    private val jwtRepository: JwtRepository
) {
    /**
     * Any exception from building the body, the network call or saving credentials is wrapped into
     * a failed Result instead of thrown. Credentials are saved only after the API returns a
     * response, so a failed call leaves the stored values as they were.
     */
    suspend fun changePassword(currentPassword: String, newPassword: String): Result<ChangePasswordResponse> {
        return runCatching {
            val requestBody = createChangePasswordRequestBody(currentPassword, newPassword)
            val response = authenticationApi.changePassword(requestBody)
            updateCredentialsAndJwtIfNeeded(response)
            response
        }
    }

    private fun createChangePasswordRequestBody(currentPassword: String, newPassword: String): ChangePasswordRequestBody {
        // Stored credentials go into whos_asking only when the user is not JWT-authenticated;
        // otherwise the field is null and is left out of the JSON.
        val whosAsking = if (!isUserJwtAuthenticatedUseCase()) getRiderKilometersCredentials() else null
        val clientDetails = clientUtil.details
        val cityId = cityManager.getCurrentCityId()

        return ChangePasswordRequestBody(
            whosAsking = whosAsking,
            cityId = cityId,
            currentPassword = currentPassword,
            newPassword = newPassword,
            clientDetails = clientDetails,
            subServices = getSelectedSubServiceOrAllSubServices(),
        )
    }

    /**
     * Each part of the reply is applied on its own: a non-null identity replaces the stored id and
     * auth token, non-null tokens go to the JWT repository, and a missing part changes nothing.
     */
    private fun updateCredentialsAndJwtIfNeeded(response: ChangePasswordResponse) {
        with(response) {
            // The identity's id goes through toLong before being saved together with its auth
            // token.
            newIdentity?.apply { accountRepository.saveCredentials(id.toLong(), authToken) }
            riderTokens?.apply(jwtRepository::saveTokens)
        }
    }

    /**
     * Captures the city, the JWT status, the JWT rider id, the email and the client details, plus
     * stored credentials only when the JWT check returns false.
     */
    fun createUnauthorizedRequest(): RiderUnauthorizedRequest {
        return RiderUnauthorizedRequest(
            cityManager.getCurrentCityId(),
            isUserJwtAuthenticatedUseCase(),
            if (!isUserJwtAuthenticatedUseCase()) getRiderKilometersCredentials() else null,
            jwtRepository.riderId,
            AccountDataHelper.getEmail(accountManager),
            clientUtil.details
        )
    }

    /**
     * Gives null when the account repository holds no credentials.
     */
    private fun getRiderKilometersCredentials(): WhoAmI? = accountRepository.credentials.orElse(null)

    /**
     * Copies the snapshot into the body by position, so the argument order must match the body's
     * constructor. API failures reach the caller here, unlike in changePassword.
     */
    suspend fun notifyRiderUnauthorized(request: RiderUnauthorizedRequest) {
        authenticationApi.notifyRiderUnauthorized(
            RiderUnauthorizedRequestBody(
                request.cityId,
                request.jwtAuthenticated,
                request.whoAmI,
                request.jwtRiderId,
                request.email,
                request.clientDetails
            )
        )
    }
}
