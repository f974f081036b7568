/*
 * Fetches the SSO login URL for external login by building a request from the current city id,
 * client details and an SSO integration name, sending it through ExternalLoginApi, and wrapping
 * the outcome in a Result.
 */
package via.rider.features.authentication.external.data

import via.rider.features.authentication.external.data.network.ExternalLoginApi
import via.rider.features.authentication.external.data.network.model.GetSsoLoginUrlRequestBody
import via.rider.features.authentication.external.domain.ExternalLoginRepository
import via.rider.features.authentication.external.domain.sso_web.SsoIntegrationNameFinder
import via.rider.features.city.CityManager
import via.rider.util.ClientUtil

class ExternalLoginRepositoryImpl(
    private val cityManager: CityManager,
    private val clientUtil: ClientUtil,
    private val getSsoWebIntegrationNameUseCase: SsoIntegrationNameFinder,
    private val externalLoginApi: ExternalLoginApi,
) : ExternalLoginRepository {
    override suspend fun getSsoLoginUrl(): Result<String> {
        // Any exception thrown here becomes Result.failure instead of propagating, including the
        // NullPointerException from either !! below.
        return runCatching {
            val body =
                GetSsoLoginUrlRequestBody(
                    cityManager.getCityId(),
                    clientUtil.getDetails(),
                    getSsoWebIntegrationNameUseCase.findOtherIntegrationName()!!,
                )

            // A response with a null url fails the Result rather than yielding a URL.
            externalLoginApi.getSsoLoginUrl(body).url!!
        }
    }
}
