package via.rider.features.authentication.jwt.data.network

import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.authentication.jwt.domain.RefreshTokenUseCase
import via.rider.infra.logging.ViaLogger

/**
 * OkHttp Authenticator that handles 401 responses (UNAUTHORIZED) by refreshing the token and retrying.
 * This is triggered when the server rejects the request with 401.
 *
 * Skips refresh if the response has a "via_upstream" response detail, which marks
 * an upstream error that is not token-related.
 */
class JwtAuthenticator @Inject constructor(
    private val refreshTokenUseCase: RefreshTokenUseCase,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
) : Authenticator {
    companion object {
        private val logger = ViaLogger.getLogger(JwtAuthenticator::class.java)
    }

    /**
     * Returning null makes OkHttp stop and hand this response to the caller. Returning a request
     * makes it retry with that request.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        val path = response.request.url.encodedPath
        val code = response.code

        // Check if there is a prior response which means we've already tried once
        if (response.priorResponse != null) {
            logger.verbose("aborting retry — prior response exists for $path (code=$code)")
            // A prior response means this call was already retried, so a refresh is tried at most
            // once per call.
            return null
        }

        // Skip refresh if user is not authenticated
        if (!isUserJwtAuthenticatedUseCase.isAuthenticated()) {
            logger.verbose("user not JWT-authenticated, skipping for $path")
            return null
        }

        // Skip refresh if this is an upstream error, not a token-related one
        if (response.header("x-via-response-details") == "via_upstream") {
            logger.verbose("upstream error (not token-related), skipping for $path")
            return null
        }

        logger.info("received $code for $path, attempting token refresh")

        // Attempt to refresh the token - synchronously
        val requestAuthToken = AuthRequestHelper.extractAuthToken(response.request)
        // Authenticator is a blocking callback, so the suspend refresh runs here and holds the
        // calling thread until it finishes.
        val newToken = runBlocking {
            // Any refresh failure becomes null, so the request is not retried.
            refreshTokenUseCase(requestAuthToken).getOrNull()
        }

        if (newToken != null) {
            logger.info("token refreshed successfully, retrying $path")
            val newRequest = AuthRequestHelper.withAuthToken(response.request, newToken)
            // A null rebuilt request falls through to the failure path below.
            if (newRequest != null) {
                return newRequest
            }
        }

        // Refresh failed - don't retry
        logger.warning("token refresh failed for $path, not retrying")
        return null
    }
}
