/*
 * Builds the "trip_action" event, sent to Mixpanel and Braze under analytics consent, for a view
 * of or a tap on the passenger selection. The init block writes each argument into the inherited
 * parameters map. Only when a passengers-and-luggage selection is passed does it call the
 * putPassengersAndLuggage extension, which adds the before and after counts and the plus-one
 * types.
 */
package via.rider.analytics.logs.trip

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.enums.EventTypeProperty
import via.rider.features.passengers_and_luggage.analytics.PassengersAndLuggageAnalyticsData
import via.sdk.consentmanager.ConsentType

/**
 * An impression of, or a click on, the passenger selection.
 */
class TripActionEvent(
    flowId: String? = null,
    event: PassengerTypeNumberEventAction? = null,
    source: AccessFromScreenEnum,
    userId: String?,
    rideId: Long? = null,
    eventTypeProperty: EventTypeProperty,
    passengersAmountAccessed: Int? = null,
    plusOneInfo: String? = null,
    passengersAndLuggageSelection: PassengersAndLuggageAnalyticsData? = null,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "trip_action"

    init {
        parameters["flow_id"] = stringOrNull(flowId)
        parameters["action"] = stringOrNull(event?.name)
        parameters["access_from_screen"] = source.value
        parameters["user_id"] = stringOrNull(userId)
        // rideId is a nullable Long, and toString() on a null Long gives the text "null", so the
        // key is still sent. passengersAmountAccessed two lines below works the same way.
        parameters["ride_id"] = rideId.toString()
        parameters["event_type"] = eventTypeProperty.name
        parameters["passengers_amount_accessed"] = passengersAmountAccessed.toString()
        parameters["plus_one_info"] = stringOrNull(plusOneInfo)
        // With no selection, none of the six passenger and luggage keys appear in the event.
        passengersAndLuggageSelection?.let { putPassengersAndLuggage(it) }
    }
}

/**
 * Writes the selection's values as given, with no null handling. Any BaseAnalyticsEvent in this
 * module can call it.
 */
internal fun BaseAnalyticsEvent.putPassengersAndLuggage(selection: PassengersAndLuggageAnalyticsData) {
    parameters["initial_passengers_count"] = selection.initialPassengersCount
    parameters["new_passengers_count"] = selection.newPassengersCount
    parameters["initial_luggage_count"] = selection.initialLuggageCount
    parameters["new_luggage_count"] = selection.newLuggageCount
    parameters["initial_plus_one_types"] = selection.initialPlusOneTypesSerialized
    parameters["new_plus_one_types"] = selection.newPlusOneTypesSerialized
}
