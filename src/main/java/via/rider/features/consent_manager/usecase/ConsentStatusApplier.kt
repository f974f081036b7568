package via.rider.features.consent_manager.usecase

import via.rider.features.consent_manager.model.RiderConsentKey
import via.rider.frontend.entity.rider.RiderConsentStatus
import via.sdk.consentmanager.ConsentManager
import via.sdk.consentmanager.ConsentType

/**
 * Passes the rider's recorded consents to the consent manager: operational events always go out, analytics
 * ones only when the rider granted analytics tracking.
 */
class ConsentStatusApplier(private val consentManager: ConsentManager) {
    fun applyConsent(riderConsent: Map<String, RiderConsentStatus>?) {
        val isAnalyticsGranted = riderConsent?.get(RiderConsentKey.ANALYTICS_TRACKING.stringKey) == RiderConsentStatus.GRANTED
        consentManager.updatePreferences(
            if (isAnalyticsGranted) setOf(ConsentType.OPERATIONAL, ConsentType.ANALYTICS) else setOf(ConsentType.OPERATIONAL)
        )
    }
}
