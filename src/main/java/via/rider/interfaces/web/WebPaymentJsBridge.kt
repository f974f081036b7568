package via.rider.interfaces.web

/** The payment page's JavaScript bridge: which pages may call it, and the page loaded now. */
interface WebPaymentJsBridge {
    fun getAllowedJavaScriptUrlList(): ArrayList<String>?

    fun getUpdatedWebViewUrl(): String?
}
