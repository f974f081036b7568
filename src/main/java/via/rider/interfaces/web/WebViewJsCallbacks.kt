package via.rider.interfaces.web

import via.rider.account.AccountRepository

/** What a web page's JavaScript bridge reads from its screen: the rider's credentials and which pages may call it. */
interface WebViewJsCallbacks {
    fun getAccountRepository(): AccountRepository

    fun getAllowedJavaScriptUrlList(): ArrayList<String>?

    fun getUpdatedWebViewUrl(): String?
}
