package via.rider.interfaces.web

import java.net.URI
import java.net.URISyntaxException

/** The payment page's JavaScript bridge: which pages may call it, and the page loaded now. */
interface WebPaymentJsBridge {
    fun getAllowedJavaScriptUrlList(): ArrayList<String>?

    fun getUpdatedWebViewUrl(): String?

    /**
     * True only when the host of the page loaded now is one of the allowed domains or a subdomain of one, as the other
     * bridges read the same extra. With no page or no allowed list, nothing may call.
     */
    fun isAllowedJavaScriptUrl(): Boolean {
        val host = parse(getUpdatedWebViewUrl())?.host ?: return false
        return getAllowedJavaScriptUrlList().orEmpty().any { host.equals(it, ignoreCase = true) || host.endsWith(".$it", ignoreCase = true) }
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
