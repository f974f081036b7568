package via.rider.interfaces.web

import android.net.Uri
import android.webkit.JavascriptInterface
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper

/** The tickets page's JavaScript bridge. */
interface WebJsBridge : WebViewJsCallbacks {
    /** The rider's stored credentials as JSON, or "{}" when there are none or the page shown is not on an allowed domain (or a subdomain of one). */
    @JavascriptInterface
    fun getWhosAsking(): String {
        val host = getUpdatedWebViewUrl()?.let { Uri.parse(it).host } ?: return "{}"
        if (getAllowedJavaScriptUrlList()?.any { host == it || host.endsWith(".$it") } != true) return "{}"
        val credentials = getAccountRepository().getCredentials().orElse(null) ?: return "{}"
        return try {
            ObjectMapper().writeValueAsString(credentials)
        } catch (e: JsonProcessingException) {
            "{}"
        }
    }
}
