/*
 * Builds the analytics events for editing the passengers and luggage of a booked ride, all under
 * analytics consent. The abstract base writes the shared fields in its init block: user, ride and
 * flow ids, and the initial and new passenger, luggage and plus-one values. Subclasses only set
 * the event name. The three price events also call addPrices from their own init, which runs after
 * the base init, so each of them ends up with the shared keys plus original_price and new_price.
 */
package via.rider.features.edit_ride_in_wfr.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.passengers_and_luggage.analytics.PassengersAndLuggageAnalyticsData
import via.sdk.consentmanager.ConsentType

/** Steps of editing passengers and luggage of a booked ride, sharing the ride and selection fields. */
abstract class EditRideEvent(
    userId: String?,
    rideId: Long?,
    flowId: String,
    passengersAndLuggageSelection: PassengersAndLuggageAnalyticsData,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    init {
        // The user id may be null, so it goes through stringOrNull.
        parameters["user_id"] = stringOrNull(userId)
        // The Long id is turned into text first; a null id stays null.
        parameters["ride_id"] = stringOrNull(rideId?.toString())
        // The flow id is never null and is stored as given.
        parameters["flow_id"] = flowId
        // Initial and new values are written side by side, so each event shows the selection
        // before and after the edit.
        with(passengersAndLuggageSelection) {
            parameters["initial_passengers_count"] = initialPassengersCount
            parameters["new_passengers_count"] = newPassengersCount
            parameters["initial_luggage_count"] = initialLuggageCount
            parameters["new_luggage_count"] = newLuggageCount
            // The plus-one types come already serialized to text.
            parameters["initial_plus_one_types"] = initialPlusOneTypesSerialized
            parameters["new_plus_one_types"] = newPlusOneTypesSerialized
        }
    }

    /**
     * Protected, so only the price events call it. It adds keys that the base never writes. The
     * original price may be null, while the new price is always given.
     */
    protected fun addPrices(originalPrice: String?, newPrice: String) {
        parameters["original_price"] = stringOrNull(originalPrice)
        parameters["new_price"] = newPrice
    }
}

/**
 * Sent with only the shared fields.
 */
class EditRideDetailsEvent(userId: String?, rideId: Long?, flowId: String, passengersAndLuggageSelection: PassengersAndLuggageAnalyticsData) :
    EditRideEvent(userId, rideId, flowId, passengersAndLuggageSelection) {
    override val name = "edit_ride_details"
}

class EditRideConfirmEvent(userId: String?, rideId: Long?, flowId: String, passengersAndLuggageSelection: PassengersAndLuggageAnalyticsData) :
    EditRideEvent(userId, rideId, flowId, passengersAndLuggageSelection) {
    override val name = "edit_ride_confirm"
}

class EditRideRejectEvent(userId: String?, rideId: Long?, flowId: String, passengersAndLuggageSelection: PassengersAndLuggageAnalyticsData) :
    EditRideEvent(userId, rideId, flowId, passengersAndLuggageSelection) {
    override val name = "edit_ride_reject"
}

/**
 * Reports the quoted price for the new selection against the original price.
 */
class EditRidePriceEvent(
    userId: String?, rideId: Long?, flowId: String, passengersAndLuggageSelection: PassengersAndLuggageAnalyticsData,
    originalPrice: String?, newPrice: String,
) : EditRideEvent(userId, rideId, flowId, passengersAndLuggageSelection) {
    override val name = "edit_ride_price"

    init {
        addPrices(originalPrice, newPrice)
    }
}

/**
 * Reports a change of the quoted price; it has the same fields as the price event.
 */
class EditRidePriceUpdateEvent(
    userId: String?, rideId: Long?, flowId: String, passengersAndLuggageSelection: PassengersAndLuggageAnalyticsData,
    originalPrice: String?, newPrice: String,
) : EditRideEvent(userId, rideId, flowId, passengersAndLuggageSelection) {
    override val name = "edit_ride_price_update"

    init {
        addPrices(originalPrice, newPrice)
    }
}

/**
 * Reports the result of the edit together with both prices.
 */
class EditRideOutcomeEvent(
    userId: String?, rideId: Long?, flowId: String, passengersAndLuggageSelection: PassengersAndLuggageAnalyticsData,
    originalPrice: String?, newPrice: String,
) : EditRideEvent(userId, rideId, flowId, passengersAndLuggageSelection) {
    override val name = "edit_ride_outcome"

    init {
        addPrices(originalPrice, newPrice)
    }
}
