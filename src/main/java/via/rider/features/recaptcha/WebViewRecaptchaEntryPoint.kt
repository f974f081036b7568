/*
 * A Hilt entry point into the singleton component, fetched through the companion below.
 */
package via.rider.features.recaptcha

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Reaches the web-view reCAPTCHA prefetch use case from an activity. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface WebViewRecaptchaEntryPoint {
    fun getPrefetchWebViewRecaptchaUseCase(): PrefetchWebViewRecaptchaUseCase

    companion object {
        @JvmStatic
        fun getEntryPoint(context: Context): WebViewRecaptchaEntryPoint =
            EntryPoints.get(context.applicationContext, WebViewRecaptchaEntryPoint::class.java)
    }
}
