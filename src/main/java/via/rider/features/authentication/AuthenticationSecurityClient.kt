/*
 * Returns security headers for an action, optionally tied to an outgoing OkHttp request.
 */
package via.rider.features.authentication

import okhttp3.Request

/** Supplies the security (reCAPTCHA) headers that protected backend calls must carry. */
interface AuthenticationSecurityClient {
    suspend fun getRecaptchaHeaders(action: String): Map<String, String>

    suspend fun getRecaptchaHeadersForRequest(action: String?, request: Request): Map<String, String>

    /**
     * Both getSecurityHeaders overloads default to the reCAPTCHA methods, so implementers need
     * only implement those two.
     */
    suspend fun getSecurityHeaders(action: String): Map<String, String> = getRecaptchaHeaders(action)

    suspend fun getSecurityHeaders(action: String?, request: Request): Map<String, String> =
        getRecaptchaHeadersForRequest(action, request)
}
