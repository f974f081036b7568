/*
 * Backs the consent editing screen. It builds one toggle row per consent type from the locally
 * stored rider configuration. Each row's on state comes from the account's recorded consent, or
 * from a per-type default when nothing is recorded. It reports back, save and impression events to
 * analytics, and every event carries source. On save, only the analytics choice is persisted here,
 * as one boolean derived from the list of enabled keys.
 */
package via.rider.features.consent_manager.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import via.analytics.tracker.base.AnalyticsTracker
import via.rider.account.data_manager.AccountManager
import via.rider.analytics.enums.EventTypeProperty
import via.rider.components.data_tracking.DataTrackingRowView
import via.rider.features.consent_manager.analytics.ConsentManagerEditScreenClickAction
import via.rider.features.consent_manager.analytics.ConsentManagerEditScreenEvent
import via.rider.features.consent_manager.analytics.ConsentManagerEditScreenSource
import via.rider.features.consent_manager.model.RiderConfigurationConsentObject
import via.rider.features.consent_manager.model.RiderConsentKey
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.frontend.entity.rider.RiderConsentStatus
import via.rider.frontend.entity.rider.configurations.RiderConfigurationLinks
import via.rider.repository.LocalRiderConfigurationRepository
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint
import via.rider.repository.RiderConsentStatusRepository
import via.rider.repository.RiderConsentStatusRepositoryEntrypoint

class ConsentManagerEditViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Account data is read on every isConsentAllowed call, so rows reflect the account value at
     * the moment getConsentItems runs.
     */
    private var accountState = AccountManager.getInstance()
    private val configurationRepository: LocalRiderConfigurationRepository = LocalRiderConfigurationRepositoryEntrypoint.get()
    /**
     * Read once at construction, so dataTrackingPolicyLink does not follow later configuration
     * changes.
     */
    private val policyLinks: RiderConfigurationLinks? = LocalRiderConfigurationRepositoryEntrypoint.get().getRiderConfiguration()?.links
    private val consentStatusRepository: RiderConsentStatusRepository = RiderConsentStatusRepositoryEntrypoint.get()
    private val tracker: AnalyticsTracker =
        AnalyticsEntryPoint.get().analyticsTracker()

    /**
     * Must be assigned before any track method, or reading it throws.
     */
    lateinit var source: ConsentManagerEditScreenSource

    val dataTrackingPolicyLink: String?
        get() = policyLinks?.dataTrackingPolicyLink

    /**
     * Only essential tracking defaults to granted; every other key, including a null key, defaults
     * to rejected.
     */
    private fun resolveDefaultStatus(consentType: RiderConfigurationConsentObject): RiderConsentStatus =
        if (consentType.key == RiderConsentKey.ESSENTIAL_TRACKING) {
            RiderConsentStatus.GRANTED
        } else {
            RiderConsentStatus.REJECTED
        }

    // Without a recorded choice on the account, the consent type's default applies.
    private fun isConsentAllowed(consentType: RiderConfigurationConsentObject): Boolean {
        // A null key becomes the empty string for lookup, and a missing account value, consent map
        // or entry falls back to UNKNOWN.
        val status =
            accountState.getData()
                .value
                ?.riderConsent
                ?.get(consentType.key?.stringKey ?: "") ?: RiderConsentStatus.UNKNOWN

        // Any recorded status other than REJECTED counts as allowed.
        return when (status) {
            // Example: essential tracking with no entry resolves to GRANTED, so its row is on;
            // analytics tracking with no entry resolves to REJECTED, so its row is off.
            RiderConsentStatus.UNKNOWN -> resolveDefaultStatus(consentType) != RiderConsentStatus.REJECTED
            else -> status != RiderConsentStatus.REJECTED
        }
    }

    /**
     * Returns an empty list when the configuration or its consent type list is null; missing text
     * fields become empty strings, and a missing editable flag makes the row non-editable.
     */
    fun getConsentItems(): List<DataTrackingRowView.ConsentItem> =
        configurationRepository.riderConfigurationConsentType?.riderConfigurationConsentType?.map { consentType ->
            DataTrackingRowView.ConsentItem(
                key = consentType.key?.stringKey ?: "",
                title = consentType.name ?: "",
                description = consentType.description ?: "",
                isEditable = consentType.editable ?: false,
                isOn = isConsentAllowed(consentType),
            )
        } ?: emptyList()

    fun trackBackClick() {
        tracker.track(
            ConsentManagerEditScreenEvent(
                source = source,
                eventType = EventTypeProperty.click,
                action = ConsentManagerEditScreenClickAction.back,
            ),
        )
    }

    /**
     * turnedOff and totalOff are passed through unchanged; nothing here checks that totalOff
     * matches turnedOff's size.
     */
    fun trackSave(
        turnedOff: List<String>,
        totalOff: Int,
    ) {
        tracker.track(
            ConsentManagerEditScreenEvent(
                source = source,
                eventType = EventTypeProperty.click,
                action = ConsentManagerEditScreenClickAction.save,
                turnedOffMemberValues = turnedOff,
                totalOfTurnedOff = totalOff,
            ),
        )
    }

    fun trackImpression() {
        tracker.track(
            ConsentManagerEditScreenEvent(
                source = source,
                eventType = EventTypeProperty.impression,
            ),
        )
    }

    /**
     * Fetches the repository from the entry point again instead of using configurationRepository;
     * a null configuration or list counts as no types.
     */
    fun hasConsentTypes(): Boolean =
        LocalRiderConfigurationRepositoryEntrypoint
            .get()
            .riderConfigurationConsentType
            ?.riderConfigurationConsentType
            ?.isNotEmpty() ?: false

    /**
     * Only the analytics tracking key matters; other enabled keys are ignored, and an empty list
     * saves analytics as disabled.
     */
    fun saveAnalyticsConsent(enabledConsents: List<String>) {
        consentStatusRepository.saveIsAnalyticsEnabled(
            enabledConsents.contains(RiderConsentKey.ANALYTICS_TRACKING.stringKey),
        )
    }
}
