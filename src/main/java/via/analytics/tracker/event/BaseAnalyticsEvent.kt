/*
 * Defines an abstract analytics event that carries the consent types it needs and the providers it
 * targets, which default to Mixpanel alone. Subclasses fill the inherited string parameter map
 * through the helpers, which turn nulls and empty values into fixed text. Equality and hash use
 * only the name, the consent types and the parameters, so targetProviders does not affect them.
 */
package via.analytics.tracker.event

import android.text.TextUtils

import via.analytics.events.AnalyticsEvent
import via.analytics.events.EventType
import via.analytics.tracker.base.AnalyticsProviderType
import via.sdk.consentmanager.ConsentType

abstract class BaseAnalyticsEvent @JvmOverloads constructor(
    val consentTypes: Set<ConsentType>?,
    val targetProviders: Set<AnalyticsProviderType> = setOf(AnalyticsProviderType.Mixpanel),
) : AnalyticsEvent() {

    /**
     * Returns [value], or "null" when it is null or empty.
     */
    fun stringOrNull(value: String?): String {
        // TextUtils.isEmpty also treats null as empty, so both "" and null give "null".
        return if (value != null && !TextUtils.isEmpty(value)) {
            value
        } else {
            "null"
        }
    }

    /**
     * Joins non-empty values with comma separator, or returns "N/A" when there are none.
     */
    fun List<String?>.joinNonEmpty(): String {
        // Null and empty items are dropped first, so ["a", null, "", "b"] gives "a,b" and [null,
        // ""] gives "N/A".
        return mapNotNull { value -> value?.takeIf { it.isNotEmpty() } }
            .takeIf { it.isNotEmpty() }
            ?.joinToString(",")
            ?: "N/A"
    }

    fun addParameter(key: String, value: String) {
        parameters[key] = value
    }

    /**
     * Puts each value that is not null, as text.
     */
    fun HashMap<String, String>.putAll(values: Map<String, Any?>) =
        values.forEach { (key, value) -> if (value != null) this[key] = value.toString() }

    override val type: EventType?
        get() = EventType.Other

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This class check makes events of different subclasses unequal even when their names and
        // parameters match.
        if (javaClass != other?.javaClass) return false

        // The class check above already excludes other types; this line only smart-casts other so
        // its fields can be read.
        if (other !is BaseAnalyticsEvent) return false

        if (name != other.name) return false
        if (consentTypes != other.consentTypes) return false
        if (parameters != other.parameters) return false
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (consentTypes?.hashCode() ?: 0)
        result = 31 * result + parameters.hashCode()
        return result
    }
}
