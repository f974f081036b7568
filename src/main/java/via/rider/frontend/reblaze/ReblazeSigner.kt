package via.rider.frontend.reblaze

import android.content.Context
import android.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Interceptor

/**
 * Builds the rbzid header the Reblaze gateway in front of the backend checks: a time-stamped
 * HMAC-SHA256 of the request line, keyed with the app id.
 */
object ReblazeSigner {
    private const val ALGORITHM = "HmacSHA256"

    @JvmStatic
    fun generate(context: Context, chain: Interceptor.Chain): String {
        val request = chain.request()
        val timestamp = System.currentTimeMillis() / 1000
        val mac = Mac.getInstance(ALGORITHM)
        mac.init(SecretKeySpec(context.packageName.toByteArray(), ALGORITHM))
        val signature = mac.doFinal("${request.method}:${request.url.encodedPath}:$timestamp".toByteArray())
        return "$timestamp." + Base64.encodeToString(signature, Base64.NO_WRAP or Base64.URL_SAFE)
    }
}
