package via.rider.frontend.interceptors

import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject

/**
 * Legacy endpoints may answer HTTP 200 with an error body ({"error": ...}); such a response is
 * passed on as HTTP 400 with the same body, so callers take their error path.
 */
class LegacySuccessInterceptor @Inject constructor() : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) return response
        val hasError = try {
            JSONObject(response.peekBody(Long.MAX_VALUE).string()).has("error")
        } catch (e: Exception) {
            false
        }
        return if (hasError) response.newBuilder().code(400).message("Bad Request").build() else response
    }
}
