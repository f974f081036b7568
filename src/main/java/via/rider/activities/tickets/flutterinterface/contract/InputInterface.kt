/*
 * Lists what the remote tickets side can ask of the app. TicketingInputHandler reaches every
 * method here by its own name except getAccountRepository. Only the three String getters send a
 * value back. Several parameters are nullable because the handler passes list positions through as
 * they arrive.
 */
package via.rider.activities.tickets.flutterinterface.contract

import via.rider.account.AccountRepository

/** Calls from the remote tickets side to the app. */
interface InputInterface {
    fun logDebug(data: String)
    fun onScanTicket()
    fun onCancel()
    fun onBackPress()
    fun getAppConfigurations()
    /**
     * No channel method name maps to this method.
     */
    fun getAccountRepository(): AccountRepository
    fun getTicketActivated()
    fun getWhosAsking(): String
    fun getAuthenticationDetails(): String
    fun onEvent(analyticsAttributes: String)
    fun onLoading(isLoading: Boolean)
    fun onError(showPopUp: Boolean, error: String)
    fun getRiderId(): String
    fun onRemoveTicketMessage(title: String?, body: String?, removeButtonLabel: String?, cancelButtonLabel: String?, ticketId: String?)
    fun onConfirmActivated(ticketId: String, ticketDuration: String)
    /**
     * The handler passes 0.0 as the amount when the second argument is missing or not a number.
     */
    fun onPurchaseMake(purchaseData: String, amount: Double, currency: String?)
    /**
     * The handler sets isActivated to true only when the fifth argument is "true" in any letter
     * case; anything else, or no argument, gives false.
     */
    fun onTicketValidationFinishedMessage(title: String?, body: String?, buttonLabel: String?, validationStatus: String, isActivated: Boolean)
    fun onTitleChange(title: String)
    fun onPaymentMethodsClicked()
    fun getDefaultPaymentMethod()
}
