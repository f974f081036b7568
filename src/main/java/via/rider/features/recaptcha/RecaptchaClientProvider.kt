package via.rider.features.recaptcha

import android.app.Application
import com.google.android.recaptcha.RecaptchaClient

interface RecaptchaClientProvider {
    /** The client for [siteKey], or null when it could not be had after the retries [shouldRetry] allowed. */
    suspend fun fetchClient(
        application: Application,
        siteKey: String,
        shouldRetry: (Exception) -> Boolean,
        analyticsContext: RecaptchaAnalyticsContext,
    ): RecaptchaClient?
}
