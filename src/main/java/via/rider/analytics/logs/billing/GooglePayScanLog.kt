/*
 * Records a google_pay_scan event under ANALYTICS consent for Mixpanel and Braze, sending whether
 * payments had loaded as "true" or "false".
 */
package via.rider.analytics.logs.billing

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class GooglePayScanLog(
    paymentsLoaded: Boolean,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "google_pay_scan"

    init {
        parameters["payments_loaded"] = paymentsLoaded.toString()
    }
}
