package via.rider.analytics.logs.billing

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

sealed class PurchaseClickSource(val value: String) {
    object Confirm : PurchaseClickSource("confirm")
    object Cancel : PurchaseClickSource("cancel")
}

/**
 * A click in the credit purchase dialog for the option at [position]; [name] is the event name.
 */
class CreditsListEvent(
    override val name: String,
    position: Int,
    optionId: Long?,
    clickSource: PurchaseClickSource,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {

    init {
        parameters["position"] = position.toString()
        parameters["option_id"] = optionId.toString()
        parameters["click_source"] = clickSource.value
    }
}
