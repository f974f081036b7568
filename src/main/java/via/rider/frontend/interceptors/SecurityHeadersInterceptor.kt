/*
 * Adds security headers to Retrofit requests whose service method carries ViaRequestAction, but
 * only while recaptcha is enabled. For such requests, the headers for the action value are fetched
 * synchronously from AuthenticationSecurityClient and appended before the request proceeds. Any
 * failure, whether in fetching headers or further down the chain, is rethrown as an IOException.
 * All other requests pass through unchanged.
 */
package via.rider.frontend.interceptors

import javax.inject.Inject
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import retrofit2.Invocation
import via.rider.features.authentication.AuthenticationSecurityClient
import via.rider.features.recaptcha.IsRecaptchaEnabledUseCase
import via.rider.frontend.ViaRequestAction
import via.rider.infra.logging.ViaLogger

class SecurityHeadersInterceptor @Inject constructor(
    private val authenticationSecurityClient: AuthenticationSecurityClient,
    private val isRecaptchaEnabledUseCase: IsRecaptchaEnabledUseCase,
) : Interceptor {

    private val logger: ViaLogger = ViaLogger.getLogger(SecurityHeadersInterceptor::class.java)

    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        val request = chain.request()
        // Check for the @ViaRequestAction annotation and if found request for the token
        val action = request.getAnnotation<ViaRequestAction>()?.takeIf { isRecaptchaEnabledUseCase() }

        if (action != null) {
            val actionValue = action.requestAction.value
            logger.debug("Adding security headers for the request action: $actionValue")

            try {
                return chain.proceed(addSecurityHeaders(request.newBuilder(), actionValue, request).build())
            } catch (failure: Throwable) {
                // Every Throwable, including IOExceptions from the header fetch and from the rest
                // of the chain, is wrapped in a new IOException.
                throw IOException(failure)
            }
        }

        return chain.proceed(request)
    }

    private fun addSecurityHeaders(
        requestBuilder: Request.Builder,
        requestAction: String,
        request: Request
    ): Request.Builder {
        // runBlocking blocks the OkHttp thread until the headers are fetched.
        runBlocking {
            authenticationSecurityClient.getSecurityHeaders(requestAction, request)
        }.run {
            // An empty result stops the request. The IOException thrown here is wrapped again by
            // intercept.
            ifEmpty {
                throw IOException(
                    "Security headers are unavailable for request action: $requestAction"
                )
            }
            // addHeader appends, so headers already on the request with the same name are kept.
            // Only names are logged, never values.
            forEach { (name, value) ->
                requestBuilder.addHeader(name, value)
                logger.debug("Security header: \"$name\" is added")
            }
            // run is inline, so this returns from addSecurityHeaders itself.
            return requestBuilder
        }
    }

    // Extracts annotation associated with the request
    private inline fun <reified T : Annotation> Request.getAnnotation(): T? =
        tag(Invocation::class.java)?.method()?.getAnnotation(T::class.java)
}
