package via.rider.interfaces.web

import java.net.URI
import java.net.URISyntaxException

/** The payment page's JavaScript bridge: which pages may call it, and the page loaded now. */
interface WebPaymentJsBridge {
    fun getAllowedJavaScriptUrlList(): ArrayList<String>?

    fun getUpdatedWebViewUrl(): String?

    /**
     * True only when the page loaded now is under one of the allowed URLs: same scheme and host,
     * and a path starting with the allowed path. With no page or no allowed list, nothing may call.
     */
    fun isAllowedJavaScriptUrl(): Boolean {
        val current = parse(getUpdatedWebViewUrl()) ?: return false
        return getAllowedJavaScriptUrlList().orEmpty().any { allowedUrl ->
            val allowed = parse(allowedUrl) ?: return@any false
            current.scheme.equals(allowed.scheme, ignoreCase = true) &&
                current.host.equals(allowed.host, ignoreCase = true) &&
                (current.path ?: "").startsWith(allowed.path ?: "")
        }
    }

    private fun parse(url: String?): URI? {
        if (url.isNullOrEmpty()) return null
        return try {
            URI(url).takeIf { it.scheme != null && it.host != null }
        } catch (e: URISyntaxException) {
            null
        }
    }
}
