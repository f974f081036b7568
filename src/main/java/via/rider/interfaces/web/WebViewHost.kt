package via.rider.interfaces.web

/** A web-view screen that sets up its web view and lets the page interact only from allowed URLs. */
interface WebViewHost : WebViewListener {
    fun setupWebView()

    fun isRemoteInteractionAllowed(): Boolean
}
