/*
 * Shows a remote tickets page in a WebView, driving a progress indicator and analytics from
 * page-load callbacks and exposing a JavaScript bridge to the page. configureWebView runs whenever
 * the base class asks to load tickets. It installs the client, enables JavaScript and DOM storage,
 * attaches the bridge, wipes history, form data, cache and cookies, then loads urlToLoad. The
 * client stores each started URL in currentUrl, and bridge access is granted only while that URL's
 * host matches the domain list from the intent. The webView field is set only at the end of
 * configureWebView, so back handling and the invoker need that call first.
 */
package via.rider.activities.tickets

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.graphics.Insets
import hinwech.neumunster.R
import via.rider.account.AccountRepository
import via.rider.activities.tickets.flutterinterface.contract.FlutterRemoteTicketsHost
import via.rider.activities.tickets.flutterinterface.contract.FlutterRemoteTicketsInvoker
import via.rider.activities.tickets.flutterinterface.contract.FlutterRemoteTicketsParams
import via.rider.analytics.logs.webview.WebViewAnalyticsEvent
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.interfaces.web.WebJsBridge
import via.rider.interfaces.web.WebViewHost

class WebRemoteTicketsActivity : RemoteTicketsActivity(), WebViewHost, FlutterRemoteTicketsHost {

    private lateinit var webView: WebView
    /**
     * Rewritten on every onPageStarted, redirects included, so it tracks the page being loaded
     * rather than the one requested.
     */
    var currentUrl: String = ""

    private val webViewClient = object : WebViewClient() {
        // Set when shouldOverrideUrlLoading is consulted and cleared by the next onPageStarted.
        // While set, onPageFinished leaves the progress layout showing and onPageStarted skips its
        // log line.
        private var urlOverridden = false

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            if (!urlOverridden) {
                showProgressLayout(false)
            }
            logger.info("Web tickets finished: $url")
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            if (!urlOverridden) {
                logger.info("Web tickets page started: $url")

            }

            // Stored before anything else so the bridge's host check sees the new page as soon as
            // it starts loading.
            currentUrl = url

            showProgressLayout(true)
            // Cleared after the check above, so only the first page start after an override is
            // treated as overridden.
            urlOverridden = false
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            showProgressLayout(false)
            logger.warning("Web tickets onReceivedError${error.description ?: ""}")
            // Only main-frame failures go to analytics; failed sub-resources just hide progress
            // and log.
            if (request.isForMainFrame) {
                reportLoadFailure(request.url, error.description?.toString())
            }
        }

        // HTTP error responses hide progress and are logged, but nothing is sent to analytics.
        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            super.onReceivedHttpError(view, request, errorResponse)
            showProgressLayout(false)
            logger.warning("Web tickets onReceivedHttpError $errorResponse")
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            logger.info("shouldOverrideUrlLoading: ${request.url}")
            urlOverridden = true
            // The default WebViewClient returns false here, so the WebView still loads the URL
            // itself; this override only marks the flag.
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    // The WebView can display JS if necessary
    private val javaScriptEnabled = true

    /**
     * The top inset pads the toolbar and the bottom inset pads the root view; if the layout lacks
     * that view, only the toolbar is padded.
     */
    override fun applyWindowInsets(windowInsets: Insets) {
        val rootView = findViewById<View>(R.id.activityRootView)
        toolbar.setPadding(0, windowInsets.top, 0, 0)
        rootView?.setPadding(0, 0, 0, windowInsets.bottom)
    }

    override fun getToolbarTitleKey(): String = "via.rider.repository.WEB_TICKETS_TOOLBAR_TITLE"
    override fun getTag(): String = "WebRemoteTicketsActivity"
    override fun getLayoutRes(): Int = R.layout.web_content

    private fun addJsInterface(webView: WebView) {
        // Page scripts reach the bridge under the class's simple name, the same name release uses
        // to remove it.
        webView.addJavascriptInterface(WebviewJsInterface(this), WebviewJsInterface::class.java.simpleName)
    }

    /**
     * Steps the page back when interactive with history, yet returns false in every case.
     */
    override fun isActive(): Boolean {
        logger.debug("onBackPressed isBackEnabled: ${isInteractive}" +
                " canGoBack: ${webView.canGoBack()}")
        if (isInteractive) {
            logger.debug("onBackPressed canGoBack: ${webView.canGoBack()}")
            if (webView.canGoBack()) {
                webView.goBack()
            }
        }
        return false
    }

    override fun setupWebView() {
        configureWebView()
    }

    /**
     * Each call reruns configureWebView, which clears storage and cookies and reloads urlToLoad
     * from the start.
     */
    override fun loadRemoteTickets() = setupWebView()

    /**
     * The invoker wraps the webView field, so this must not run before configureWebView.
     */
    override fun createParams(): FlutterRemoteTicketsParams = getRemoteMethodInvoker()

    /**
     * While the page is interactive and has history, back steps the page back and is consumed;
     * otherwise it leaves the screen.
     */
    override fun handleBackPressed(): Boolean {
        if (isInteractive && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    /** Detaches the page bridge and destroys the web view. */
    override fun release() {
        // The guard lets release run even when configureWebView never did.
        if (::webView.isInitialized) {
            webView.removeJavascriptInterface(WebviewJsInterface::class.java.simpleName)
            webView.destroy()
        }
    }

    private fun configureWebView() {
        val webViewView = findViewById<WebView>(R.id.webview).apply {
            webViewClient = this@WebRemoteTicketsActivity.webViewClient
            settings.javaScriptEnabled = javaScriptEnabled
            // File and content URLs are blocked, while DOM storage stays on for the page's own
            // scripts.
            settings.allowContentAccess = false
            settings.allowFileAccess = false
            settings.domStorageEnabled = true

            addJsInterface(this)

            // Clearing before the load keeps back navigation and cached data from reaching an
            // earlier session.
            clearHistory()
            clearFormData()
            clearCache(true)

            val cookieManager = CookieManager.getInstance()

            // No callback is passed, so removal finishes asynchronously; flush writes the cookie
            // store's current state to disk.
            cookieManager.removeAllCookies(null)
            cookieManager.flush()

            // With no urlToLoad nothing is loaded and the page callbacks never fire.
            urlToLoad?.toString()?.let {
                loadUrl(it)
            }
        }
        webView = webViewView
    }

    override fun getRemoteMethodInvoker(): FlutterRemoteTicketsParams {
        return FlutterRemoteTicketsInvoker(webView, logger)
    }

    /**
     * Sends one analytics event tagged "tickets" with the failed URL, its scheme and the error
     * text; a null URL leaves both URL fields null.
     */
    private fun reportLoadFailure(failedUrl: Uri?, errorMsg: String?) {
        AnalyticsEntryPoint.get()
            .analyticsTracker()
            .track(
                WebViewAnalyticsEvent(
                    "tickets",
                    null,
                    failedUrl?.toString(),
                    failedUrl?.scheme,
                    errorMsg,
                )
            )
    }

    /**
     * A missing extra yields null, which makes every bridge host check fail.
     */
    override fun getAllowedJavaScriptUrlList(): ArrayList<String>? {
        return if (intent.hasExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS")) {
            intent.getStringArrayListExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS")
        } else null
    }

    companion object {}

    override fun getUpdatedWebViewUrl(): String {
        return currentUrl
    }

    /**
     * Checked against currentUrl, so the answer follows the latest page start, not the initial
     * urlToLoad.
     */
    override fun isRemoteInteractionAllowed(): Boolean {
        return isAllowedJavaScriptUrl()
    }

    /**
     * True when the page shown is on one of the domains allowed to use the JavaScript bridge, or
     * on a subdomain of one. Without a page or an allowed list nothing is allowed.
     */
    private fun isAllowedJavaScriptUrl(): Boolean {
        val host = Uri.parse(getUpdatedWebViewUrl()).host ?: return false
        val allowedDomains = getAllowedJavaScriptUrlList() ?: return false
        // With allowed domain "example.com", host "example.com" matches by equality and
        // "tickets.example.com" by suffix. "badexample.com" fails because the suffix must begin
        // with a dot.
        return allowedDomains.any { domain -> host == domain || host.endsWith(".$domain") }
    }

    inner class WebviewJsInterface(allower: FlutterRemoteTicketsHost) :
        GenericInputInterface(allower), WebJsBridge {

        override fun getAccountRepository(): AccountRepository {
            return this@WebRemoteTicketsActivity.accountRepository
        }

        override fun getAllowedJavaScriptUrlList(): ArrayList<String>? {
            return this@WebRemoteTicketsActivity.getAllowedJavaScriptUrlList()
        }

        @JavascriptInterface
        override fun getAppConfigurations() {
            super.getAppConfigurations()
        }

        @JavascriptInterface
        override fun getDefaultPaymentMethod() {
            super.getDefaultPaymentMethod()
        }

        @JavascriptInterface
        override fun getTicketActivated() {
            super.getTicketActivated()
        }

        /**
         * Reads currentUrl directly, giving the same value as the activity's getUpdatedWebViewUrl.
         */
        override fun getUpdatedWebViewUrl(): String {
            return this@WebRemoteTicketsActivity.currentUrl
        }

        @JavascriptInterface
        override fun getWhosAsking(): String {
            // The explicit super<WebJsBridge> picks the WebJsBridge implementation, since Kotlin
            // requires naming the supertype when more than one supplies the method.
            return super<WebJsBridge>.getWhosAsking()
        }

        @JavascriptInterface
        override fun onBackPress() {
            super.onBackPress()
        }

        @JavascriptInterface
        override fun onCancel() {
            super.onCancel()
        }

        @JavascriptInterface
        override fun onError(showPopUp: Boolean, error: String) {
            super.onError(showPopUp, error)
        }

        @JavascriptInterface
        override fun onEvent(analyticsAttributes: String) {
            super.onEvent(analyticsAttributes)
        }

        @JavascriptInterface
        override fun onLoading(isLoading: Boolean) {
            super.onLoading(isLoading)
        }

        @JavascriptInterface
        override fun onPurchaseMake(purchaseData: String, amount: Double, currency: String?) {
            super.onPurchaseMake(purchaseData, amount, currency)
        }

        @JavascriptInterface
        override fun onRemoveTicketMessage(
            title: String?,
            body: String?,
            removeButtonLabel: String?,
            cancelButtonLabel: String?,
            ticketId: String?
        ) {
            super.onRemoveTicketMessage(title, body, removeButtonLabel, cancelButtonLabel, ticketId)
        }

        @JavascriptInterface
        override fun onScanTicket() {
            super.onScanTicket()
        }

        @JavascriptInterface
        override fun onTicketValidationFinishedMessage(
            title: String?,
            body: String?,
            buttonLabel: String?,
            validationStatus: String,
            isActivated: Boolean
        ) {
            super.onTicketValidationFinishedMessage(title, body, buttonLabel, validationStatus, isActivated)
        }

        @JavascriptInterface
        override fun onTitleChange(title: String) {
            super.onTitleChange(title)
        }
    }
}
