package via.rider.features.splash.usecase

import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.account.AccountRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.frontend.request.GetShareConfigurationsRequest
import via.rider.frontend.response.GetShareConfigurationsResponse
import via.rider.util.ClientUtil

/**
 * Asks the server for the share configurations of the current city; a failed request throws the
 * server's [via.rider.infra.frontend.error.APIError] at the suspension point.
 */
class RemoteShareConfigurationsRepositoryImpl @Inject constructor(
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val cityManager: CityManager,
    private val clientUtil: ClientUtil,
) : RemoteShareConfigurationsRepository {

    override suspend fun getShareConfigurations(): GetShareConfigurationsResponse =
        suspendCancellableCoroutine { continuation ->
            GetShareConfigurationsRequest(
                // Credentials are only sent when the user isn't JWT-authenticated
                if (isUserJwtAuthenticatedUseCase.invoke()) null else accountRepository.getCredentials().orElse(null),
                cityManager.getCityId(),
                clientUtil.getClientDetails(),
                { response -> if (continuation.isActive) continuation.resume(response) },
                ShareConfigurationsErrorListener(continuation),
            ).send()
        }
}
