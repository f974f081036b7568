/*
 * Initializes Sentry error and performance reporting with fixed tags, sampling rates and a Timber
 * bridge, and drops one exception type from every event before it is sent. initSentry passes
 * configureOptions to SentryAndroid.init, and configureOptions registers onBeforeSend, which calls
 * filterExceptions and always returns the event.
 */
package via.rider.common.monitoring

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import android.content.Context

import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.timber.SentryTimberIntegration

import via.rider.infra.R
import via.rider.managers.BaseServerSettings

class SentryConfigurator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsManager: BaseServerSettings,
) {

    private fun configureOptions(options: SentryAndroidOptions) {
        options.setDsn(context.getString(R.string.sentry_dsn))
        options.setEnvironment("production")
        options.setTag("appName", context.getString(R.string.app_name))
        options.setTag("buildType", "release")
        options.setTag("packageName", "com.example.rider")
        options.setTag("versionCode", "19098")
        options.setAttachScreenshot(false)
        options.setRelease("4.30.0")

        // Timber logs at ERROR and above become Sentry events; logs at INFO and above become
        // breadcrumbs.
        options.addIntegration(
            SentryTimberIntegration(minEventLevel = SentryLevel.ERROR, minBreadcrumbLevel = SentryLevel.INFO)
        )
        // Every error event is kept. About one transaction in 200 is traced, and half of the
        // traced transactions are profiled.
        options.sampleRate = 1.0
        options.tracesSampleRate = 0.005
        options.profilesSampleRate = 0.5
        options.isEnableAppStartProfiling = true
        // Tracing headers are attached only to requests sent to the default server base URL.
        options.setTracePropagationTargets(listOf(settingsManager.defaultServerBaseUrl))
        options.isEnablePerformanceV2 = true
        options.addInAppInclude(context.packageName)
        options.setBeforeSend { event, _ -> onBeforeSend(event) }
    }

    private fun onBeforeSend(event: SentryEvent): SentryEvent {
        filterExceptions(event)
        return event
    }

    /**
     * Removes entries whose type contains the name; the event is still sent, and a null list stays
     * null.
     */
    private fun filterExceptions(event: SentryEvent) {
        val excludedExceptionMessage = "DiagnosticCoroutineContextException"
        val filteredList =
            event.exceptions
                ?.filterNot {
                    // An entry with a null type never matches, so it is kept.
                    it.type?.contains(excludedExceptionMessage) == true
                }
        event.exceptions = filteredList
    }

    fun initSentry() {
        SentryAndroid.init(context) { options ->
            configureOptions(options)
        }
    }
}
