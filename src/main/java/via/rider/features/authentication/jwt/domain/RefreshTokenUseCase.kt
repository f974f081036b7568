/*
 * Refreshes the rider's tokens at most once per stale token, even when many callers hit an expired
 * token at once. Each caller passes the id token its request used. Under a shared mutex that token
 * is compared with the stored one, and a network refresh with retries runs only when the two
 * match. Every failure is handed to the failure handler before the result is returned.
 */
package via.rider.features.authentication.jwt.domain

import javax.inject.Inject
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import via.rider.features.authentication.jwt.data.network.model.RiderTokens
import via.rider.features.authentication.jwt.exception.JwtUserUnauthenticatedException
import via.rider.features.authentication.jwt.exception.TokenRefreshFailedException
import via.rider.features.recaptcha.RetryConfig
import via.rider.features.recaptcha.retry
import via.rider.infra.frontend.error.toApiError
import via.rider.infra.logging.ViaLogger

class RefreshTokenUseCase @Inject constructor(
    private val jwtRepository: JwtRepository,
    private val handleFailRefreshAuthTokenUseCase: dagger.Lazy<HandleFailRefreshAuthTokenUseCase>,
) {
    companion object {
        /**
         * Kept in the companion, so refreshes are serialised across every instance of this use
         * case.
         */
        private val refreshMutex = Mutex()
        private val logger = ViaLogger.getLogger(RefreshTokenUseCase::class.java)

        /**
         * True only when the exception maps to a TokenRefreshFailedException that is marked
         * retryable. Any other exception counts as not retryable.
         */
        private fun isRetryableRefreshFailure(ex: Exception): Boolean =
            (ex.toApiError() as? TokenRefreshFailedException)?.isRetryable == true
    }

    suspend operator fun invoke(initialRiderIdToken: String?): Result<String> {
        refreshMutex.withLock {
            logger.info("refresh token initiated")

            val result = runCatching {
                val currentIdToken = jwtRepository.getIdToken()

                when {
                    initialRiderIdToken == null || currentIdToken == null -> null
                    // Example: callers A and B both failed with token T1. A refreshes and stores
                    // T2. B then takes the lock, sees that T2 differs from T1 and returns T2
                    // without another network call.
                    initialRiderIdToken != currentIdToken -> {
                        logger.info("token already refreshed by another caller, using current token")
                        currentIdToken
                    }
                    else -> {
                        logger.info("token unchanged, performing refresh")
                        refreshTokensWithRetry().idToken
                    }
                }
                    ?: run {
                        logger.warning("user unauthenticated (no tokens available)")
                        throw JwtUserUnauthenticatedException()
                    }
            }

            result.onSuccess {
                logger.info("refresh token completed successfully")
            }.onFailure { e ->
                logger.warning("refresh token failed", e)
                // Runs while the mutex is still held, and also runs for the unauthenticated case.
                // The Lazy delays creating the handler until a failure actually happens.
                handleFailRefreshAuthTokenUseCase.get().handle(e)
            }

            return result
        }
    }

    private suspend fun refreshTokensWithRetry(): RiderTokens = retry(
        action = {
            logger.verbose("trying to refresh token")
            checkNotNull(jwtRepository.refreshTokens())
        },
        tag = "refresh token",
        actionOnFail = {},
        isRetryableException = ::isRetryableRefreshFailure,
        logger = logger,
        retryConfig = RetryConfig.Default,
    )
}
