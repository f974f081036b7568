/*
 * Adds a credit card with the CreditGuard provider: it builds a doDeal XML request from the card
 * and the provider's session data, sends it through the API, and returns the string the response
 * callback produces as the token. Availability and the visible-data flow apply only to the
 * CREDIT_CARD payment method type. getSepaPaymentNonce checks its inputs, then calls
 * sendDealRequest, which calls buildDealXml and suspends until CreditGuardCallback resumes the
 * coroutine.
 */
package via.rider.features.payments.providers

import android.content.Context
import androidx.fragment.app.FragmentActivity
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.components.payment.creditcard.CreditCard
import via.rider.features.payments.errors.GeneralPaymentException
import via.rider.features.payments.models.GooglePayUnavailableReason
import via.rider.frontend.ViaApi
import via.rider.frontend.entity.creditcard.EncryptedCardDetails
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.entity.payment.PaymentClientDataResult
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.payment.PaymentProviderClientData
import via.rider.frontend.entity.payment.PaymentProviderType
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.infra.frontend.APIManager
import via.rider.infra.logging.ViaLogger
import via.rider.model.payments.PaymentRequest
import via.rider.model.payments.SepaPaymentMethod
import via.rider.util.XmlWriter

/**
 * We support a client for credit guard.
 */
class CreditGuardPaymentClient: PaymentClient {

  private val logger = ViaLogger.getLogger(CreditGuardPaymentClient::class.java)

  @Throws(IOException::class)
  private fun buildDealXml(creditCard: CreditCard, terminalNumber: String, currencyName: String, languageTag: String): String {

    // Nests doDeal inside request inside ashrait; slashes are stripped from the expiry text, so an
    // expiry printing as "12/27" is sent as "1227", while total "100" and validation
    // "AutoCommHold" are fixed for every card.
    return XmlWriter("").startTag("ashrait").startTag("request").tagWithText("command", "doDeal")
      .tagWithText("version", "2000").tagWithText("language", languageTag)
      .tagWithText("mayBeDuplicate", 0).startTag("doDeal")
      .tagWithText("terminalNumber", terminalNumber).tagWithText("cardNo", creditCard.number)
      .tagWithText("last4D", creditCard.lastFourDigits)
      .tagWithText("cardExpiration", creditCard.cardExpiryDate.toString().replace("/", ""))
      .tagWithText("cvv", creditCard.securityCode.toString()).tagWithText("transactionType", "Debit")
      .tagWithText("creditType", "RegularCredit").tagWithText("currency", currencyName)
      .tagWithText("transactionCode", "Phone").tagWithText("validation", "AutoCommHold")
      .tagWithText("total", "100").endTag("doDeal").endTag("request").endTag("ashrait").toString()
  }

  /**
   * Suspends until CreditGuardCallback resumes or fails the continuation, so the result and any
   * error come from that callback.
   */
  @Throws(IOException::class)
  private suspend fun sendDealRequest(apiUrl: String, sessionId: String, terminalNumber: String, currencyName: String, providerLocale: String, creditCard: CreditCard): String =
    suspendCancellableCoroutine { cont ->
      val api = APIManager.getInstance().getApi(ViaApi::class.java) as ViaApi
      // enqueue runs the call asynchronously, so nothing here blocks while the request is in
      // flight.
      api.requestCreditGuardPayment(apiUrl, sessionId, buildDealXml(creditCard, terminalNumber, currencyName, providerLocale)).enqueue(CreditGuardCallback(cont))
    }

  override fun getPaymentFlowType(paymentMethodType: PaymentMethodType?): PaymentFlowType {
    return when (paymentMethodType) {
      // Only credit cards use the visible-data flow; null and every other type get NONE.
      PaymentMethodType.CREDIT_CARD -> PaymentFlowType.VISIBLE_DATA
      else -> PaymentFlowType.NONE
    }
  }

  override suspend fun isAvailableFor(
    activity: FragmentActivity,
    paymentMethodType: PaymentMethodType?,
    paymentMethodInfo: PaymentMethodInfo
  ): Boolean {
    // Depends only on the method type; activity and paymentMethodInfo do not affect the answer.
    val isAvailable = paymentMethodType == PaymentMethodType.CREDIT_CARD
    logger.debug("canAddPaymentMethod for $paymentMethodType is $isAvailable")
    return isAvailable
  }


  override fun getProviderType(): PaymentProviderType {
    return PaymentProviderType.CREDIT_GUARD
  }

  /**
   * Creates a Credit Guard specific token
   */
  override suspend fun getSepaPaymentNonce(
    paymentMethodInfo: PaymentMethodInfo,
    paymentMethodType: PaymentMethodType,
    creditCard: CreditCard?,
    activity: FragmentActivity,
    paymentClientDataResult: PaymentClientDataResult?,
    sepaPaymentMethod: SepaPaymentMethod?
  ): String? {
    return creditCard?.let {
      // Inside this block it refers to paymentClientDataResult, not the card; the card is checked
      // first, so a missing card is reported even when the client data is also null.
      paymentClientDataResult?.let {
        // Every failure of the request other than cancellation is logged and rethrown as
        // GeneralPaymentException, keeping the cause, so callers see a single exception type.
        try {
          // A null apiUrl, paymentSession, terminalNumber, currencyName or providerLocale makes
          // the !! throw here, and the catch below rewraps it as GeneralPaymentException.
          sendDealRequest(it.apiUrl!!, it.paymentSession!!, it.terminalNumber!!, it.currencyName!!, it.providerLocale!!, creditCard)
        } catch (e: CancellationException) {
          // Cancellation is rethrown unchanged; without this the broad catch below would turn a
          // cancelled coroutine into a payment error.
          throw e
        } catch (e: Exception) {
          PaymentErrorLogger.logError(this, e, PaymentProviderType.CREDIT_GUARD, PaymentAction.ADD_PAYMENT_METHOD)
          throw GeneralPaymentException("Error while requesting payment from CreditGuard", e)
        }
      } ?: throw GeneralPaymentException("paymentClientDataResult is null")
    } ?: throw GeneralPaymentException("credit card is null")
  }
}
