/*
 * Sends events, user attributes and identity changes to Mixpanel through the given MixpanelAPI.
 * Event parameters and attributes go through the sanitizing use case before being wrapped in a
 * JSONObject. Building the provider at once logs in the stored user from the initial params when
 * that id differs from Mixpanel's current distinct id. Every public operation catches any
 * Throwable and reports it through the logger, so no failure reaches callers.
 */
package via.analytics.tracker.mixpanel.provider

import com.mixpanel.android.mpmetrics.MixpanelAPI

import org.json.JSONObject

import via.analytics.events.AnalyticsEvent
import via.analytics.tracker.base.AnalyticsLogger
import via.analytics.tracker.base.AnalyticsProvider
import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.AnalyticsIdentityParams
import via.analytics.tracker.usecases.EventAttributeSanitizingUseCase

class MixpanelProvider(
    private val initialParams: MixpanelInitialParams,
    private val mixpanelApi: MixpanelAPI,
    private val logger: AnalyticsLogger,
    private val eventAttributeSanitizingUseCase: EventAttributeSanitizingUseCase,
) : AnalyticsProvider {

    override val providerType: AnalyticsProviderType = AnalyticsProviderType.Mixpanel

    /**
     * This runs during construction, so a stored user is identified before any event is tracked.
     */
    init {
        identifyStoredUser()
    }

    /**
     * Identify a stored user when the provider initialized.
     */
    private fun identifyStoredUser() {
        val params = initialParams.identityParams
        // Skipping a matching id avoids calling identify again: a stored "u1" with a distinctId of
        // "u1" makes no call.
        if (params != null && params.userIdentifier != mixpanelApi.distinctId) {
            login(params)
        }
    }

    override fun track(event: AnalyticsEvent) {
        try {
            val eventName = event.name
            val sanitizedParams = eventAttributeSanitizingUseCase.sanitize(event.parameters)
            val props = JSONObject(sanitizedParams)
            mixpanelApi.track(eventName, props)
        } catch (error: Throwable) {
            logger.error("Failed to track Mixpanel event: ${event.name}", error)
        }
    }

    override fun setUserAttributes(userAttributes: Map<String, Any?>) {
        try {
            // An empty map skips the people.set call entirely.
            if (userAttributes.isNotEmpty()) {
                val sanitizedUserAttributes =
                    eventAttributeSanitizingUseCase.sanitize(userAttributes)
                mixpanelApi.people.set(JSONObject(sanitizedUserAttributes))
            }
        } catch (error: Throwable) {
            logger.error("Failed to apply Mixpanel user attributes", error)
        }
    }

    override fun login(loginParams: AnalyticsIdentityParams) {
        try {
            val newId = loginParams.userIdentifier
            // An empty identifier makes no identify call, yet the success message is still logged
            // below.
            if (newId.isNotEmpty()) {
                mixpanelApi.identify(newId)
            }
        } catch (error: Throwable) {
            logger.error("Failed to login Mixpanel user", error)
            // The early return keeps the success message for calls that did not throw.
            return
        }
        logger.info("Logged in Mixpanel user")
    }

    override fun logout() {
        try {
            // Reset clears the identified user, so later events are no longer tied to the previous
            // id.
            mixpanelApi.reset()
        } catch (error: Throwable) {
            logger.error("Failed to logout Mixpanel user", error)
        }
    }
}
