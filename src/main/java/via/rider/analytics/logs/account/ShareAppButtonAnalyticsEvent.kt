/*
 * Builds the "share_app_button_click" event with the source screen's display text, the digital
 * channel and the promo code.
 */
package via.rider.analytics.logs.account

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.analytics.enums.AccessFromScreenEnum
import via.sdk.consentmanager.ConsentType

/**
 * The rider tapped to share the app with a promo code.
 */
class ShareAppButtonAnalyticsEvent(
    accessFromScreen: AccessFromScreenEnum,
    digitalChannel: String?,
    promoCode: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "share_app_button_click"

    /**
     * Besides the ANALYTICS consent, the base event also gets the Mixpanel and Braze provider
     * types; the two optional strings go through stringOrNull.
     */
    init {
        parameters["access_from_screen"] = accessFromScreen.value
        parameters["digital_channel"] = stringOrNull(digitalChannel)
        parameters["promo_code"] = stringOrNull(promoCode)
    }
}
