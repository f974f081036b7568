/*
 * Works on the Authorization header only in its "Bearer <token>" form.
 */
package via.rider.features.authentication.jwt.data.network

import okhttp3.Request

/** Reads and replaces the bearer token of a request. */
object AuthRequestHelper {
    private const val HEADER = "Authorization"
    private const val PREFIX = "Bearer "

    /**
     * "Bearer abc" gives "abc". A missing header, "Basic xyz" or lower-case "bearer abc" gives
     * null, because the prefix match is case-sensitive.
     */
    @JvmStatic
    fun extractAuthToken(request: Request): String? =
        request.header(HEADER)?.takeIf { it.startsWith(PREFIX) }?.removePrefix(PREFIX)

    /**
     * header() replaces any existing Authorization value rather than adding a second one.
     */
    @JvmStatic
    fun withAuthToken(request: Request, token: String): Request? =
        request.newBuilder().header(HEADER, PREFIX + token).build()
}
