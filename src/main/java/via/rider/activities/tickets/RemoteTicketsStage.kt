package via.rider.activities.tickets

/** The page of the remote tickets web flow to open; [stage] is the value sent to the web verification request. */
enum class RemoteTicketsStage(val stage: String) {
    RIDER_TICKETS("rider_tickets"),
    ADD_TICKET("add_ticket"),
    PURCHASE_TICKETS("purchase_tickets");
}
