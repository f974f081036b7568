/*
 * Analytics events of the proposal screen. Each class sets its event name and fills its parameters
 * in init when it is constructed, and every event asks for analytics consent. The two booking
 * events, BookingSuccessEvent and ProposalEvent, also pass the Mixpanel and Braze providers; the
 * others pass no provider set. ProposalClickType holds the text reported for card actions.
 */
package via.rider.features.proposal.analytics

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.statemachine.analytics.events.proposal.CommonAcceptProposalAnalyticsData
import via.rider.statemachine.analytics.events.proposal.CommonProposalAnalyticsData
import via.sdk.consentmanager.ConsentType

/** The rider booked a proposal (the accept request went through). */
class BookingSuccessEvent : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "booking_success"
}

/** A prescheduled ride of an outside operator was booked. */
class ProposalAnalyticsEvent(operatorName: String, prescheduledRideId: String?) :
    BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "proposal_operator_booked"

    init {
        // operatorName is non-null, so it is stored as given; the ride id may be null and goes
        // through stringOrNull.
        parameters["operator_name"] = operatorName
        parameters["prescheduled_ride_id"] = stringOrNull(prescheduledRideId)
    }
}

/** The high-demand label of a proposal was tapped. */
class ProposalClickEvent(proposalUuid: String?) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "proposal_high_demand_click"

    init {
        parameters["proposal_uuid"] = stringOrNull(proposalUuid)
    }
}

/** The short-connection explanation was opened from a trip leg. */
class ShortConnectionDialogEvent : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "short_connection_dialog_shown"
}

/** Actions on a proposal card, as reported to analytics. */
enum class ProposalClickType(val value: String) {
    /**
     * Analytics receives the value string, not the enum name.
     */
    SHOW_ROUTE_BUTTON_CLICK("show_route_button_click"),
    BOOK_BUTTON_CLICK("book_button_click"),
}

/** The rider asked to book a proposal. */
class ProposalEvent internal constructor(
    commonProposalAnalyticsData: CommonProposalAnalyticsData,
    commonAcceptProposalAnalyticsData: CommonAcceptProposalAnalyticsData,
    bookingRequestCount: Int,
    estimatedPickupTime: Any?,
    isRecurring: Boolean,
    isInterModal: Boolean,
    isPreBook: Boolean,
    intermodalLegCount: Int,
    subLegCount: Int,
    proposalUUID: String?,
    currency: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "proposal_book_ride"

    init {
        // The common proposal data goes in first, so any key it shares with the accept data or
        // with the fields below is overwritten by the later writes.
        parameters.putAll(commonProposalAnalyticsData.toRequestParams())
        // Each accept value goes through stringOrNull, unlike the common data, which putAll adds
        // as toRequestParams returns it.
        commonAcceptProposalAnalyticsData.toAnalyticsMap().forEach { (key, value) -> parameters[key] = stringOrNull(value) }
        parameters["booking_request_count"] = bookingRequestCount.toString()
        // estimatedPickupTime is typed Any?, so whatever object arrives is sent as its toString
        // text.
        parameters["estimated_pickup_time"] = stringOrNull(estimatedPickupTime?.toString())
        // Booleans are sent as the text "true" or "false".
        parameters["is_recurring"] = isRecurring.toString()
        parameters["is_intermodal"] = isInterModal.toString()
        parameters["is_prebook"] = isPreBook.toString()
        parameters["intermodal_leg_count"] = intermodalLegCount.toString()
        parameters["sub_leg_count"] = subLegCount.toString()
        parameters["proposal_uuid"] = stringOrNull(proposalUUID)
        parameters["currency"] = stringOrNull(currency)
    }
}
