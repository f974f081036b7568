/*
 * Prefetches reCAPTCHA data for a web-view activity and reports the outcome through one of two
 * callbacks. On success the site key and token are stored on the activity. A
 * RecaptchaDisabledException clears the stored data and still counts as ready. Any other error is
 * logged and reported through onFailure.
 */
package via.rider.features.recaptcha

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import via.rider.activities.BaseWebViewActivity
import via.rider.infra.logging.ViaLogger

object WebViewRecaptchaPrefetcher {
    private val logger = ViaLogger.getLogger(WebViewRecaptchaPrefetcher::class.java)

    @JvmStatic
    fun prefetch(
        activity: BaseWebViewActivity,
        onReady: Runnable,
        onFailure: Runnable,
    ) {
        if (activity == null) {
            logger.warning("Cannot prefetch recaptcha without AppCompatActivity lifecycle")
            onReady.run()
            return
        }

        // Work in lifecycleScope is cancelled when the activity is destroyed, so no callback runs
        // after that.
        activity.lifecycleScope.launch {
            val entryPoint = WebViewRecaptchaEntryPoint.getEntryPoint(activity)
            val prefetchWebViewRecaptchaUseCase = entryPoint.getPrefetchWebViewRecaptchaUseCase()

            prefetchWebViewRecaptchaUseCase()
                .onSuccess { recaptchaData ->
                    activity.setRecaptchaData(recaptchaData.siteKey, recaptchaData.token)
                    onReady.run()
                }.onFailure { error ->
                    if (error is RecaptchaDisabledException) {
                        activity.clearRecaptchaData()
                        onReady.run()
                        return@onFailure
                    }
                    logger.warning("WebView recaptcha prefetch failed", error)
                    onFailure.run()
                }
        }
    }
}
