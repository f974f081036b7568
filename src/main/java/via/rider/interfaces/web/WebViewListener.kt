package via.rider.interfaces.web

import androidx.core.graphics.Insets

/** A web-view screen: pads its content for the window insets and says which pages may use its JavaScript bridge. */
interface WebViewListener {
    fun applyWindowInsets(insets: Insets)

    fun getAllowedJavaScriptUrlList(): ArrayList<String>?

    fun getUpdatedWebViewUrl(): String?
}
