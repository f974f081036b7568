/*
 * Creates a rider ConsentManager initialised with the given platform name, then applies the stored
 * consent map to it.
 */
package via.rider.analytics.usecase

import android.content.Context
import via.rider.features.consent_manager.usecase.ConsentStatusApplier
import via.rider.frontend.entity.rider.RiderConsentStatus
import via.sdk.consentmanager.AppType
import via.sdk.consentmanager.ConsentManager

class ConsentManagerFactory(
    private val platformName: String,
    private val riderConsent: HashMap<String, RiderConsentStatus>?,
) {
    fun createConsentManager(context: Context): ConsentManager {
        return ConsentManager(context).apply {
            init(AppType.RIDER, true, platformName)
            // Runs after init so the consent is applied to an initialised manager; the map may be
            // null.
            ConsentStatusApplier(this).applyConsent(riderConsent)
        }
    }
}
