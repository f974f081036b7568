package via.rider.activities.tickets.flutterinterface.contract

import android.webkit.WebView
import org.json.JSONObject
import via.rider.infra.logging.ViaLogger

/** Sends the calls to the web tickets page as JavaScript function calls, on the UI thread. */
class FlutterRemoteTicketsInvoker(
    private val webView: WebView,
    private val logger: ViaLogger
) : FlutterRemoteTicketsParams {
    override fun invokeMethod(method: String, argument: Any?) {
        val arg = when (argument) {
            null -> ""
            is String -> JSONObject.quote(argument)
            else -> argument.toString()
        }
        logger.debug("Web tickets invoke $method")
        webView.post { webView.evaluateJavascript("$method($arg)", null) }
    }
}
