package via.rider.features.consent_manager.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

/** The kinds of tracking the rider consents to, by the key the server uses. */
enum class RiderConsentKey(@get:JsonValue val stringKey: String) {
    ESSENTIAL_TRACKING("essential_tracking"),
    ANALYTICS_TRACKING("analytics_tracking"),
    MARKETING_TRACKING("marketing_tracking");

    companion object {
        @JvmStatic
        @JsonCreator
        fun fromKey(key: String?): RiderConsentKey? = entries.firstOrNull { it.stringKey == key }
    }
}
