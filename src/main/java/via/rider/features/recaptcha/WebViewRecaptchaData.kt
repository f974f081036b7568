/*
 * Pairs a recaptcha site key with a token as two plain strings.
 */
package via.rider.features.recaptcha

data class WebViewRecaptchaData(
    val siteKey: String,
    val token: String
)
