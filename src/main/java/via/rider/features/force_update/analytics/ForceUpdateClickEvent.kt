package via.rider.features.force_update.analytics

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class ForceUpdateClickEvent(userId: String?, isRequired: Boolean) :
    BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), setOf(AnalyticsProviderType.Mixpanel)) {
    override val name = "force_update_dialog_update_click"

    init {
        parameters["user_id"] = stringOrNull(userId)
        parameters["is_required"] = isRequired.toString()
    }
}
