/*
 * Drives the consent intro screen. Allow and deny each track a click, store the analytics-enabled
 * flag, and build a key-to-status map over every configured consent type. That map is handed to
 * resultCallback, while adjust tracks a click and defers to adjustSettingCallback. source and both
 * callbacks are lateinit and must be assigned before the actions that use them, or access throws.
 * scrolledToBottom is an observable flag the screen updates through setScrolledToBottom.
 */
package via.rider.features.consent_manager.viewmodel

import android.app.Application

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.AndroidViewModel

import via.analytics.tracker.base.AnalyticsTracker
import via.rider.analytics.enums.EventTypeProperty
import via.rider.features.consent_manager.analytics.ConsentManagerIntroScreenClickActionType
import via.rider.features.consent_manager.analytics.ConsentManagerIntroScreenEvent
import via.rider.features.consent_manager.analytics.ConsentManagerIntroScreenSource
import via.rider.features.consent_manager.model.RiderConsentKey
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.frontend.entity.rider.RiderConsentStatus
import via.rider.frontend.entity.rider.configurations.RiderConfigurationLinks
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint
import via.rider.repository.RiderConsentStatusRepository
import via.rider.repository.RiderConsentStatusRepositoryEntrypoint

class ConsentManagerIntroViewModel(application: Application) : AndroidViewModel(application) {
    private val tracker: AnalyticsTracker = AnalyticsEntryPoint.get().analyticsTracker()
    private val policyLinks: RiderConfigurationLinks? = LocalRiderConfigurationRepositoryEntrypoint.get().getRiderConfiguration()?.links
    private val consentStatusRepository: RiderConsentStatusRepository = RiderConsentStatusRepositoryEntrypoint.get()

    lateinit var source: ConsentManagerIntroScreenSource
    lateinit var adjustSettingCallback: () -> Unit
    lateinit var resultCallback: (HashMap<String, String>) -> Unit

    /**
     * Starts false; within this class only setScrolledToBottom changes it.
     */
    val scrolledToBottom = ObservableBoolean(false)

    val dataTrackingPolicyLink: String?
        get() = policyLinks?.dataTrackingPolicyLink

    fun adjustSettings() {
        trackClick(ConsentManagerIntroScreenClickActionType.adjust)
        adjustSettingCallback()
    }

    /**
     * The click is tracked and the flag saved inside allowAll before the map reaches
     * resultCallback.
     */
    fun confirmAllow() {
        val trackedConsents = allowAll()
        resultCallback(trackedConsents)
    }

    /**
     * Only tracks the click; no callback runs, so leaving the screen is up to the caller.
     */
    fun onBackClick() {
        trackClick(ConsentManagerIntroScreenClickActionType.back)
    }

    fun confirmDeny() {
        val trackedConsents = denyAll()
        resultCallback(trackedConsents)
    }

    /**
     * Analytics is enabled whatever consent types are configured.
     */
    private fun allowAll(): HashMap<String, String> {
        trackClick(ConsentManagerIntroScreenClickActionType.allow)
        consentStatusRepository.saveIsAnalyticsEnabled(true)
        // Values are enum names such as GRANTED, because the map holds strings, not enum objects.
        return buildConsentMap(RiderConsentStatus.GRANTED.name)
    }

    private fun denyAll(): HashMap<String, String> {
        trackClick(ConsentManagerIntroScreenClickActionType.deny)
        consentStatusRepository.saveIsAnalyticsEnabled(false)
        return buildConsentMap(RiderConsentStatus.REJECTED.name)
    }

    private fun trackClick(action: ConsentManagerIntroScreenClickActionType) {
        tracker.track(
            ConsentManagerIntroScreenEvent(
                source = source,
                eventType = EventTypeProperty.click,
                action = action,
            ),
        )
    }

    // Every configured consent gets the given value; essential tracking is always granted.
    private fun buildConsentMap(value: String): HashMap<String, String> =
        hashMapOf<String, String>().apply {
            // Configuration is read at call time; types with a null key are skipped, and if the
            // configuration or list is null the map holds only the essential entry.
            LocalRiderConfigurationRepositoryEntrypoint
                .get()
                .riderConfigurationConsentType
                ?.riderConfigurationConsentType
                ?.forEach { type -> type.key?.let { put(it.stringKey, value) } }
            // Written after the loop so it overwrites any value the loop put for that key; on
            // deny, for example, a configured essential key ends as GRANTED while analytics ends
            // as REJECTED.
            put(RiderConsentKey.ESSENTIAL_TRACKING.stringKey, RiderConsentStatus.GRANTED.name)
        }

    fun trackImpression() {
        tracker.track(
            ConsentManagerIntroScreenEvent(
                source = source,
                eventType = EventTypeProperty.impression,
            ),
        )
    }

    fun setScrolledToBottom(isScrolledToBottom: Boolean) {
        this.scrolledToBottom.set(isScrolledToBottom)
    }
}
