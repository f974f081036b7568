package via.rider.features.authentication.jwt.domain

import javax.inject.Inject
import via.rider.features.authentication.jwt.exception.TokenRefreshFailedException
import via.rider.infra.frontend.error.toApiError
import via.rider.infra.logging.ViaLogger

/**
 * After a failed refresh: a failure that cannot be retried ends the JWT session, so the rider is no
 * longer JWT-authenticated; a retryable one keeps the tokens for the next attempt.
 */
class HandleFailRefreshAuthTokenUseCase @Inject constructor(
    private val jwtRepository: JwtRepository,
) {
    fun handle(error: Throwable) {
        val retryable = (error.toApiError() as? TokenRefreshFailedException)?.isRetryable == true
        if (!retryable) {
            logger.warning("token refresh failed for good, clearing the JWT session", error)
            jwtRepository.clear()
        }
    }

    private companion object {
        val logger = ViaLogger.getLogger(HandleFailRefreshAuthTokenUseCase::class.java)
    }
}
