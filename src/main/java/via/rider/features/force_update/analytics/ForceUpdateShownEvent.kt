package via.rider.features.force_update.analytics

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class ForceUpdateShownEvent(userId: String?, isRequired: Boolean, title: String, message: String) :
    BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), setOf(AnalyticsProviderType.Mixpanel)) {
    override val name = "force_update_dialog_shown"

    init {
        parameters["user_id"] = stringOrNull(userId)
        parameters["is_required"] = isRequired.toString()
        parameters["title"] = title
        parameters["message"] = message
    }
}
