package via.rider.features.recaptcha

import okhttp3.Request

/**
 * Analytics context for one recaptcha operation.
 *
 * [source] identifies what triggered the operation, e.g. `payment_webview/<action>`
 * or the encoded path of an HTTP request. [requestUuid] is the `x-request-id`
 * header of the originating request, when there is one.
 */
data class RecaptchaAnalyticsContext(
    val source: String,
    val requestUuid: String? = null,
) {
    companion object {
        /**
         * source becomes "payment_webview/" plus the action, with no request id.
         */
        fun forPaymentWebView(action: String) : RecaptchaAnalyticsContext {
            return RecaptchaAnalyticsContext(
                source = "payment_webview/$action",
            )
        }

        /**
         * source is the encoded path, so percent-escapes stay as sent; requestUuid is null when
         * the request has no x-request-id header.
         */
        fun fromRequest(request: Request) : RecaptchaAnalyticsContext {
            return RecaptchaAnalyticsContext(
                source = request.url.encodedPath,
                requestUuid = request.headers["x-request-id"],
            )
        }
    }
}
