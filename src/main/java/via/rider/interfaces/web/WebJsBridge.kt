package via.rider.interfaces.web

import android.webkit.JavascriptInterface
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper

/** The tickets page's JavaScript bridge. */
interface WebJsBridge : WebViewJsCallbacks {
    /** The rider's stored credentials as JSON, or "{}" when there are none. */
    @JavascriptInterface
    fun getWhosAsking(): String {
        val credentials = getAccountRepository().getCredentials().orElse(null) ?: return "{}"
        return try {
            ObjectMapper().writeValueAsString(credentials)
        } catch (e: JsonProcessingException) {
            "{}"
        }
    }
}
