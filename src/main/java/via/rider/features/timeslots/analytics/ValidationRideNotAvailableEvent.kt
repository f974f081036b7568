/*
 * Declares the analytics event logged when a ride type or time is not available, and the two enums
 * that supply its source and type parameters; the event lists analytics consent as the consent it
 * requires.
 */
package via.rider.features.timeslots.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

enum class ValidationRideNotAvailableSource(val value: String) {
    HOME("home"),
    SEARCH("search")
}

enum class ValidationRideNotAvailableType(val value: String) {
    SCHEDULED_NOT_AVAILABLE("scheduled_ride_not_available"),
    ON_DEMAND_NOT_AVAILABLE("on_demand_ride_not_available"),
    DEPART_TIMESLOT_NOT_AVAILABLE("scheduled_time_not_available")
}

/**
 * The validation announcement that the chosen ride type or time is not available was shown.
 */
class ValidationRideNotAvailableEvent(
    source: ValidationRideNotAvailableSource,
    type: ValidationRideNotAvailableType,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "validation_ride_not_available"

    init {
        // Each parameter holds the enum's string value, not its constant name. For example, SEARCH
        // is logged as "search" and DEPART_TIMESLOT_NOT_AVAILABLE as
        // "scheduled_time_not_available".
        parameters["source"] = source.value
        parameters["type"] = type.value
    }
}
