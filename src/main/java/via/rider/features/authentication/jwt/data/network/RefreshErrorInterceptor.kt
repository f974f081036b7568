package via.rider.features.authentication.jwt.data.network

import javax.inject.Inject
import java.io.IOException
import java.nio.charset.StandardCharsets
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject
import via.rider.common.ConnectivityChecker
import via.rider.features.authentication.jwt.exception.TokenRefreshFailedException
import via.rider.infra.logging.ViaLogger

/**
 * OkHttp Interceptor that validates responses from the jwt stuff:
 * - Checks network connectivity before proceeding
 * - Wraps network exceptions into IOException(TokenRefreshFailedException) marked as retryable
 * - Extracts errorMessage and message from error responses
 * - Wraps non-success responses into IOException(TokenRefreshFailedException)
 */
class RefreshErrorInterceptor @Inject constructor(
    private val assertNetworkConnectedUseCase: ConnectivityChecker
) : Interceptor {

    companion object {
        private val logger = ViaLogger.getLogger(RefreshErrorInterceptor::class.java)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // This runs outside runCatching, so whatever it throws reaches the caller unwrapped.
        assertNetworkConnectedUseCase.ensureConnected()

        val result = runCatching {
            chain.proceed(chain.request())
        }

        result.exceptionOrNull()?.let { e ->
            logger.warning("network error during token refresh", e)
            // Every failure to get a response counts as retryable. The original exception is only
            // logged.
            throw IOException(TokenRefreshFailedException(true))
        }

        val response = result.getOrThrow()
        if (!response.isSuccessful) {
            val isRetryable = isRetryable(response)
            logger.warning("server error during token refresh. (retryable=${isRetryable}. code = ${response.code})")
            // OkHttp surfaces interceptor failures to callers as IOException, and the refresh
            // details ride along as the cause.
            response.use {
                throw IOException(
                    TokenRefreshFailedException(
                        isRetryable = isRetryable,
                        errorMessage = extractMessage(response),
                        httpErrorResponse = extractErrorMessage(response),
                    )
                )
            }
        }

        return result.getOrThrow()
    }

    // 429 Too Many Requests, 408 Request Timeout and any 5xx can be retried
    private fun isRetryable(response: Response): Boolean =
        response.code == 429 ||
                response.code == 408 ||
                response.code in 500..<600

    /**
     * A missing key, a non-object body or an unreadable body gives null instead of throwing.
     */
    private fun extractErrorMessage(response: Response): String? {
        return runCatching {
            val content = parseErrorBody(response)
            content.get("errorMessage").toString()
        }.getOrNull()
    }

    private fun extractMessage(response: Response): String? {
        return runCatching {
            val content = parseErrorBody(response)
            content.get("message").toString()
        }.getOrNull()
    }

    private fun parseErrorBody(response: Response): JSONObject {
        // peek() reads without consuming, so both extract calls see the full body before the
        // response is closed.
        val body = response.body!!.source().peek()
        val contentType = response.body!!.contentType()
        // The charset comes from Content-Type, with UTF-8 when the header or its charset is
        // absent.
        val charset = contentType?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
        val content = body.readString(charset)
        return JSONObject(content)
    }
}
