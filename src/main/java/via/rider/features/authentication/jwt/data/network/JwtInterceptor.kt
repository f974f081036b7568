/*
 * OkHttp interceptor that adds the stored access token as a bearer header. JwtRefreshInterceptor
 * extends it and calls this intercept after any refresh.
 */
package via.rider.features.authentication.jwt.data.network

import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response
import via.rider.features.authentication.jwt.domain.JwtRepository

/** Sends the stored access token with every request while a JWT session exists. */
open class JwtInterceptor @Inject constructor(
    private val jwtRepository: JwtRepository,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = jwtRepository.getAccessToken()
        val request = chain.request()
        // A request that already carries a bearer token keeps it. If its Authorization header uses
        // another scheme, such as "Basic xyz", extractAuthToken returns null and that header is
        // replaced.
        if (token == null || AuthRequestHelper.extractAuthToken(request) != null) return chain.proceed(request)
        return chain.proceed(AuthRequestHelper.withAuthToken(request, token) ?: request)
    }
}
