package via.rider.activities.tickets.flutterinterface.contract

/** Calls from the app to the remote tickets side. */
interface TicketsOutputInterface {
    fun setTicketActive(isActive: Boolean)
    fun setAppConfigurations(configurations: String)
    fun sendPurchaseResult(result: String)
    fun removeTicket(ticketId: String)
    fun confirmTicketActivation(ticketId: String)
    fun sendValidationStatus(validationStatus: String)
    fun sendDefaultPaymentMethod(paymentMethod: String)
}
