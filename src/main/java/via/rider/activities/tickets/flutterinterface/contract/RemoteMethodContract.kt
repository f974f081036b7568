/*
 * Maps each output call onto whichever FlutterRemoteTicketsParams it is given, so one contract
 * drives either the Flutter channel or the web page. With the web invoker, setTicketActive(true)
 * runs the script setTicketActive(true), and removeTicket("a1") runs removeTicket("a1") with the
 * id quoted by JSONObject.quote.
 */
package via.rider.activities.tickets.flutterinterface.contract

/** Each output call becomes a remote method of the same name with a single argument. */
class RemoteMethodContract(private val invoker: FlutterRemoteTicketsParams) : RemoteContract {
    override fun setTicketActive(isActive: Boolean) = invoker.invokeMethod("setTicketActive", isActive)
    override fun setAppConfigurations(configurations: String) = invoker.invokeMethod("setAppConfigurations", configurations)
    override fun sendPurchaseResult(result: String) = invoker.invokeMethod("sendPurchaseResult", result)
    override fun removeTicket(ticketId: String) = invoker.invokeMethod("removeTicket", ticketId)
    override fun confirmTicketActivation(ticketId: String) = invoker.invokeMethod("confirmTicketActivation", ticketId)
    override fun sendValidationStatus(validationStatus: String) = invoker.invokeMethod("sendValidationStatus", validationStatus)
    override fun sendDefaultPaymentMethod(paymentMethod: String) = invoker.invokeMethod("sendDefaultPaymentMethod", paymentMethod)
}
