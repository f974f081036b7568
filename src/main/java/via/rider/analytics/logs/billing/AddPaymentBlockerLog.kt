/*
 * Base of the payment blocker events: the caller names the event and gives the blocker, source
 * screen and payment method type, stored in the init block under OPERATIONAL consent with the
 * Mixpanel and Braze providers; a subclass's init adds its parameters after these.
 */
package via.rider.analytics.logs.billing

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/**
 * A blocker shown while adding a payment method; [name] is the event name.
 */
open class AddPaymentBlockerLog(
    override val name: String,
    blocker: String?,
    accessFromScreen: String?,
    paymentMethodType: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {

    init {
        parameters["blocker"] = stringOrNull(blocker)
        parameters["access_from_screen"] = stringOrNull(accessFromScreen)
        parameters["pm_type"] = stringOrNull(paymentMethodType)
    }
}
