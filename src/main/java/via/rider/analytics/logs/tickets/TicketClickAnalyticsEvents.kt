/*
 * Defines the ticket entry clicks and the ticket purchase dialog events, all under ANALYTICS
 * consent. The two entry clicks send the screen enum's value and the rider identifier. The dialog
 * click extends the dialog impression, so the parent init gives it the impression's four keys. It
 * then adds the chosen action and replaces the event name.
 */
package via.rider.analytics.logs.tickets

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.analytics.enums.AccessFromScreenEnum
import via.sdk.consentmanager.ConsentType

class BuyTicketClickAnalyticsEvent(
    source: AccessFromScreenEnum,
    riderId: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "buy_ticket_click"

    init {
        // Sends the enum's value property, not its constant name.
        parameters["source"] = source.value
        parameters["rider_id"] = stringOrNull(riderId)
    }
}

class MyTicketsClickAnalyticsEvent(
    source: AccessFromScreenEnum,
    riderId: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "my_tickets_click"

    init {
        parameters["source"] = source.value
        parameters["rider_id"] = stringOrNull(riderId)
    }
}

/**
 * The dialog confirming a ticket purchase for a ride request was shown.
 */
open class PurchaseTicketDialogImpressionAnalyticsEvent(
    accessFromScreen: AccessFromScreenEnum,
    requestId: String?,
    proposalId: String?,
    scheduledForNow: Boolean,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "purchase_ticket_dialog_impression"

    init {
        parameters["source"] = accessFromScreen.value
        parameters["request_id"] = stringOrNull(requestId)
        parameters["proposal_id"] = stringOrNull(proposalId)
        parameters["scheduled_for_now"] = scheduledForNow.toString()
    }
}

class PurchaseTicketDialogClickAnalyticsEvent(
    accessFromScreen: AccessFromScreenEnum,
    requestId: String?,
    proposalId: String?,
    action: Action,
    scheduledForNow: Boolean,
) : PurchaseTicketDialogImpressionAnalyticsEvent(accessFromScreen, requestId, proposalId, scheduledForNow) {
    /**
     * Overrides the parent's name, so a click event is reported under its own name rather than as
     * an impression.
     */
    override val name = "purchase_ticket_dialog_click"

    /**
     * Runs after the parent init, so action is added beside source, request_id, proposal_id and
     * scheduled_for_now.
     */
    init {
        parameters["action"] = action.value
    }

    /**
     * Each action object carries the text sent under action; for example, Back sends "back".
     */
    sealed class Action(val value: String) {
        object Back : Action("back")
        object Next : Action("next")
    }
}
