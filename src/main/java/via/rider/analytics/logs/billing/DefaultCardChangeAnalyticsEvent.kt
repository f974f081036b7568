/*
 * Builds the default_card_change event when a profile's default payment method changes. It uses
 * OPERATIONAL consent and names the Mixpanel and Braze providers. The init block puts every value
 * into the inherited parameters map as text.
 */
package via.rider.analytics.logs.billing

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.frontend.entity.person.PersonaInfo
import via.sdk.consentmanager.ConsentType

/**
 * A change of a profile's default payment method and its [status].
 */
class DefaultCardChangeAnalyticsEvent(
    lastFourDigits: String?,
    isCommuterBenefit: Boolean,
    paymentMethodName: String?,
    status: String,
    personaInfo: PersonaInfo?,
    profileId: Long,
    paymentMethodId: Long,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "default_card_change"

    init {
        parameters["last_four_digits"] = stringOrNull(lastFourDigits)
        parameters["cardtype"] = if (isCommuterBenefit) "Commuter Benefits" else "Non Commuter Benefits"
        parameters["pm_name"] = stringOrNull(paymentMethodName)
        parameters["status"] = status
        // The ?. chain ends in toString(), so when personaInfo or its personaType is null the key
        // is still sent, with the text "null".
        parameters["profile_type"] = personaInfo?.personaType?.name.toString()
        parameters["profile_id"] = profileId.toString()
        parameters["payment_method_id"] = paymentMethodId.toString()
    }
}
