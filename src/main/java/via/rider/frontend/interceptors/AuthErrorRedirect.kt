package via.rider.frontend.interceptors

import android.content.Intent
import okhttp3.Interceptor
import via.rider.ViaRiderApplication
import via.rider.features.splash.ui.GetStartedActivity
import via.rider.infra.logging.ViaLogger

/**
 * The follow-up to an auth error of a logged-in rider, once the local account is dropped and the error stored:
 * the app restarts at the get-started screen as a new task, and its start shows the stored error.
 */
internal fun redirectAfterAuthError(apiPath: String, interceptor: Interceptor) {
    ViaLogger.getLogger(interceptor.javaClass).warning("Auth error on $apiPath; back to the get-started screen")
    val application = ViaRiderApplication.getInstance()
    application.startActivity(
        Intent(application, GetStartedActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    )
}

/** The same follow-up for the call that [chain] made. */
internal fun handleAuthErrorAsync(chain: Interceptor.Chain, interceptor: Interceptor) =
    redirectAfterAuthError(chain.request().url.encodedPath, interceptor)
