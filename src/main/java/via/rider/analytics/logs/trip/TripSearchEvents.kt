/*
 * Defines three analytics-consent events for trip search: an address-field action, a schedule-chip
 * search and a generic "trip" event. The last two have a private primary constructor that only
 * fixes the name and, for the chip search, the source string. Public secondary constructors each
 * add a different set of keys, so the constructor a caller picks decides which parameters the
 * event carries.
 */
package via.rider.analytics.logs.trip

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.booking_flow.repository.BookingSearchEntrySource
import via.rider.features.booking_flow.repository.BookingTimingIntent
import via.rider.features.passengers_and_luggage.model.PassengersAndLuggageSelection
import via.rider.model.AddressType
import via.rider.model.AnalyticsEventType
import via.sdk.consentmanager.ConsentType

/**
 * An action on the origin or destination field, such as swapping them.
 */
class AddressFieldActionLog(
    field: AddressType?,
    action: AnalyticsEventType,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "address_field_action"

    init {
        // The field's enum name is lowercased before it is sent. A null field reaches stringOrNull
        // as null.
        parameters["field"] = stringOrNull(field?.name?.lowercase())
        parameters["action"] = action.toString()
    }
}

/**
 * A search for a scheduled ride, started from the schedule chip or button.
 */
class ScheduleChipSearchEvent private constructor(source: String) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "schedule_chip_search"

    init {
        parameters["ride_search_source"] = source
    }

    /**
     * Both secondary constructors delegate to the private one, and its init runs before their
     * bodies, so ride_search_source is set before any extra keys.
     */
    constructor(eventType: AnalyticsEventType) : this(eventType.toString())

    constructor(
        rideSearchSource: AnalyticsEventType.RideSearchSource,
        isImprovedFlow: Boolean = false,
        timingIntent: BookingTimingIntent? = null,
        searchEntrySource: BookingSearchEntrySource? = null,
    ) : this(rideSearchSource.toString()) {
        parameters["is_improved_flow"] = isImprovedFlow.toString()
        // Only the simple name of the intent's runtime class is sent, not its contents, so two
        // intents of the same class report the same value.
        parameters["timing_intent"] = stringOrNull(timingIntent?.let { it::class.simpleName })
        parameters["search_entry_source"] = stringOrNull(searchEntrySource?.toString())
    }
}

/**
 * A trip search step: the passengers and luggage chosen for a ride, or the switch to choosing a
 * field's address on the map.
 */
class TripAnalyticsEvent private constructor() : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "trip"

    constructor(
        flowId: String? = null,
        userId: String?,
        rideId: Long?,
        passengersAndLuggageSelection: PassengersAndLuggageSelection,
    ) : this() {
        parameters["flow_id"] = stringOrNull(flowId)
        parameters["user_id"] = stringOrNull(userId)
        parameters["ride_id"] = rideId.toString()
        parameters["passengers_count"] = passengersAndLuggageSelection.totalPassengerCount.toString()
        parameters["luggage_count"] = passengersAndLuggageSelection.totalLuggageCount.toString()
        parameters["has_changes"] = passengersAndLuggageSelection.hasChanges.toString()
    }

    /**
     * This constructor records only the field and the source. The passenger, luggage and ride keys
     * of the other constructor are absent.
     */
    constructor(field: AddressType?, source: AnalyticsEventType.Source) : this() {
        parameters["field"] = stringOrNull(field?.name?.lowercase())
        parameters["source"] = source.toString()
    }
}
