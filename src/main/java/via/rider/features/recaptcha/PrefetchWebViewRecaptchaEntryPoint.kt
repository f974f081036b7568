/*
 * Exposes PrefetchWebViewRecaptchaUseCase through a Hilt entry point in the singleton component,
 * so code that Hilt does not inject can get it from any Context.
 */
package via.rider.features.recaptcha

import android.content.Context

import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface PrefetchWebViewRecaptchaEntryPoint {
    fun getPrefetchWebViewRecaptchaUseCase(): PrefetchWebViewRecaptchaUseCase

    companion object {
        @JvmStatic
        fun from(context: Context): PrefetchWebViewRecaptchaEntryPoint {
            // The application context is passed because singleton-component entry points are
            // looked up on the application.
            return EntryPoints.get(
                context.applicationContext,
                PrefetchWebViewRecaptchaEntryPoint::class.java
            )
        }
    }
}
