/*
 * Handles Adyen payments for the rider app: it decides which payment method types may be added,
 * picks a flow for each type, encrypts card fields and obtains nonces. Card details are encrypted
 * on the device with the client encryption key from the server result. PayPal and 3DS nonces come
 * from NonceProviderHolder, driven by the server's payment action JSON. SEPA details are turned
 * into a JSON string, and that string is used as the nonce. Several overrides only call the
 * PaymentClient defaults, and nonce failures go to reportError before they are rethrown.
 */
package via.rider.features.payments.providers

import android.content.Context
import android.text.TextUtils
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.FragmentActivity
import com.adyen.checkout.cse.Card
import com.adyen.checkout.cse.EncryptedCard
import com.adyen.checkout.cse.internal.CardEncryptorImpl
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.NullNode
import via.rider.account.model.CardExpiryDate
import via.rider.components.payment.creditcard.CreditCard
import via.rider.features.payments.errors.GeneralPaymentException
import via.rider.features.payments.models.GooglePayUnavailableReason
import via.rider.fragments.NonceProviderHolder
import via.rider.frontend.entity.creditcard.EncryptedCardDetails
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.entity.payment.PaymentClientDataResult
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.payment.PaymentProviderClientData
import via.rider.frontend.entity.payment.PaymentProviderType
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.infra.logging.ViaLogger
import via.rider.model.payments.PaymentMethodNotSupportedException
import via.rider.model.payments.PaymentRequest
import via.rider.model.payments.SepaPaymentMethod
import via.rider.model.payments.ThreeDsAnalyticsLogger
import via.rider.util.ProfileUtils

@StabilityInferred(parameters = 0)
class AdyenPaymentClient : PaymentClient, PaymentErrorReporter {
    /**
     * One mapper per client instance, used only to serialize SEPA payment methods.
     */
    private val objectMapper = ObjectMapper()

    override fun getProviderType(): PaymentProviderType {
        return PaymentProviderType.ADYEN
    }

    /**
     * The amount is left null, and deviceData is a fixed string sent the same way for every user.
     */
    override fun createClientData(email: String?): PaymentProviderClientData =
        PaymentProviderClientData(
            email = email,
            amount = null,
            deviceData = "riderapp.example.adyen://"
        )

    /**
     * Checks if the given payment method can be added to the user's account.
     *
     * @param paymentMethodType The type of payment method to check.
     * @return true if the payment method can be added, false otherwise.
     */
    override suspend fun isAvailableFor(
        activity: FragmentActivity,
        paymentMethodType: PaymentMethodType?,
        paymentMethodInfo: PaymentMethodInfo
    ): Boolean =
        (paymentMethodType == PaymentMethodType.PAYPAL
                || paymentMethodType == PaymentMethodType.CREDIT_CARD
                || ((paymentMethodType == PaymentMethodType.NRCC || paymentMethodType == PaymentMethodType.SEPA)
                && (!ProfileUtils.hasPaymentMethodOfType(paymentMethodType))))
                .also {
                    // PAYPAL and CREDIT_CARD are always allowed; NRCC and SEPA only while the
                    // profile has no method of that type yet; null or any other type gives false.
                    logger.debug("canAddPaymentMethod for $paymentMethodType is $it")
                }

    override suspend fun verifyWith3ds(
        activity: FragmentActivity,
        nonce: String,
        paymentClientDataResult: PaymentClientDataResult,
        paymentAction: PaymentAction,
        purchaseId: String?,
        paymentMethodType: PaymentMethodType?
    ): String {
        // Null when the result has no payment action or holds a JSON null, so the emptiness check
        // below covers both cases.
        val paymentPayload = getPaymentActionString(paymentClientDataResult)
        val amountString = paymentClientDataResult.amount
        // This local logger hides the companion logger, which is why the amount-skip branch names
        // AdyenPaymentClient.logger in full. The amount string doubles as the transaction id.
        val logger = createThreeDsAnalyticsLogger(paymentAction, purchaseId, PaymentProviderType.ADYEN, paymentMethodType).apply {
            setTransactionId(amountString)
            setSessionId(paymentClientDataResult.clientToken)
            logRequest()
        }
        // A null amount throws here, and text that is not a number throws NumberFormatException.
        // "0" or "-5" skips 3DS, and so does "NaN", because NaN > 0 is false. In that case the
        // stored nonce is returned, or "" when it is absent.
        if (!(amountString!!.toDouble() > 0)) {
            // if amount is not positive, skip 3DS verification
            AdyenPaymentClient.logger.info("verifyWith3ds: amount is ${paymentClientDataResult.amount} skipping 3ds verification")
            return paymentClientDataResult.nonce.orEmpty()
        }

        // A positive amount with no action payload means the card cannot go through 3DS here, so
        // the call fails instead of returning an unverified nonce.
        if (TextUtils.isEmpty(paymentPayload)) {
            // not 3ds verified card
            logger.setNeed3ds(false)
            throw PaymentMethodNotSupportedException()
        }
        logger.setNeed3ds(true)
        logger.logImpression()

        // Errors are reported with the caller's paymentAction and then rethrown unchanged.
        try {
            return NonceProviderHolder.getNonce(activity, paymentPayload)
        } catch (e: Exception) {
            reportError(e, PaymentProviderType.ADYEN, paymentAction)
            throw e
        }
    }

    override suspend fun getVerifiedNonce(
        activity: FragmentActivity,
        accountManager: PaymentClientsContainer,
        request: PaymentRequest,
        paymentMethodType: PaymentMethodType,
        paymentAction: PaymentAction,
        paymentClientDataResult: PaymentClientDataResult,
        itemId: String?,
        providerType: PaymentProviderType?
    ): NonceDetails = super.getVerifiedNonce(
        activity,
        accountManager,
        request,
        paymentMethodType,
        paymentAction,
        paymentClientDataResult,
        itemId,
        providerType
    )

    override suspend fun fetchNonce(type: PaymentMethodType, context: Context): String? {
        return super.fetchNonce(type, context)
    }

    override suspend fun requestNonce(
        activity: FragmentActivity,
        request: PaymentRequest,
        paymentMethodType: PaymentMethodType?,
        paymentClientDataResult: PaymentClientDataResult
    ): String? = super.requestNonce(activity, request, paymentMethodType, paymentClientDataResult)

    /**
     * Despite the name, this also serves PayPal; every other type throws
     * PaymentMethodNotSupportedException.
     */
    override suspend fun getSepaPaymentNonce(
        paymentMethodInfo: PaymentMethodInfo,
        paymentMethodType: PaymentMethodType,
        creditCard: CreditCard?,
        activity: FragmentActivity,
        paymentClientDataResult: PaymentClientDataResult?,
        sepaPaymentMethod: SepaPaymentMethod?
    ): String =
        when (paymentMethodType) {
            PaymentMethodType.SEPA -> {
                // A missing SEPA method means there is nothing to serialize, so it is treated as
                // unsupported.
                sepaPaymentMethod?.let { sepaPaymentMethod -> serializeSepaPaymentMethod(sepaPaymentMethod) }
                    ?: throw PaymentMethodNotSupportedException()
            }

            PaymentMethodType.PAYPAL ->
                paymentClientDataResult?.let {
                    // A null result throws GeneralPaymentException rather than the
                    // unsupported-method exception.
                    getPayPalNonce(activity, paymentClientDataResult)
                }
                    ?: throw GeneralPaymentException("paymentClientDataResult is null")

            else ->
                throw PaymentMethodNotSupportedException()
        }

    /**
     * Checks if the given nonce is required for the given payment method type.
     *
     * @param paymentMethodType The type of payment method to check.
     * @return true if the nonce is required, false otherwise.
     */
    override suspend fun isNonceRequired(paymentMethodType: PaymentMethodType): Boolean =
        PaymentMethodType.CREDIT_CARD == paymentMethodType

    override suspend fun encryptCreditCard(
        activity: FragmentActivity?,
        creditCard: CreditCard?,
        clientDataResult: PaymentClientDataResult?
    ): EncryptedCardDetails {
        // Encryption needs both the card and the encryption key; the error message shows the
        // client token, not the key.
        if (creditCard == null || clientDataResult?.clientEncryptionKey == null) {
            throw GeneralPaymentException(
                "can't create EncryptedCardDetails creditCard is $creditCard," +
                    "clientDataResult?.clientToken is ${clientDataResult?.clientToken}"
            )
        }
        // Number, expiry and security code are encrypted with the Adyen encryptor under the server
        // key and copied field by field into EncryptedCardDetails.
        return toEncryptedCardDetails(
            CardEncryptorImpl()
                .encryptFields(
                    toAdyenCard(creditCard),
                    clientDataResult.clientEncryptionKey
                )
        )
    }

    override fun createThreeDsAnalyticsLogger(
        paymentAction: PaymentAction,
        itemId: String?,
        providerType: PaymentProviderType,
        paymentMethodType: PaymentMethodType?
    ): ThreeDsAnalyticsLogger = super.createThreeDsAnalyticsLogger(paymentAction, itemId, providerType, paymentMethodType)

    /**
     * Only CREDIT_CARD uses the encrypted-card path; NRCC, null and other types get NONE even
     * where isAvailableFor allows them.
     */
    override fun getPaymentFlowType(paymentMethodType: PaymentMethodType?): PaymentFlowType {
        return when(paymentMethodType){
            PaymentMethodType.CREDIT_CARD -> PaymentFlowType.ENCRYPTED_CREDIT_CARD
            PaymentMethodType.PAYPAL, PaymentMethodType.SEPA -> PaymentFlowType.NONCE
            else -> PaymentFlowType.NONE
        }
    }

    override fun getGooglePayUnavailableReason(): GooglePayUnavailableReason? {
        return super.getGooglePayUnavailableReason()
    }

    /**
     * A null or empty action payload ends in PaymentMethodNotSupportedException. Failures are
     * always reported as ADD_PAYMENT_METHOD, whatever flow triggered them.
     */
    private suspend fun getPayPalNonce(activity: FragmentActivity, paymentClientDataResult: PaymentClientDataResult): String {
        return getPaymentActionString(paymentClientDataResult)?.takeIf { it.isNotEmpty() }?.let { paymentPayload ->
            try {
                NonceProviderHolder.getNonce(activity, paymentPayload)
            } catch (e: Exception) {
                reportError(e, PaymentProviderType.ADYEN, PaymentAction.ADD_PAYMENT_METHOD)
                throw e
            }
        } ?: throw PaymentMethodNotSupportedException()
    }

    /**
     * Treating NullNode as absent stops the literal text "null" from reaching the nonce provider
     * as a payload; any other node is passed on as its JSON text.
     */
    private fun getPaymentActionString(paymentClientDataResult: PaymentClientDataResult): String? =
        paymentClientDataResult.paymentAction?.takeUnless { it is NullNode }?.toString()

    private fun serializeSepaPaymentMethod(sepaPaymentMethod: SepaPaymentMethod): String {
        // This is applied again on every call, changing the mapper shared by this instance before
        // the SEPA method is written.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        return objectMapper.writeValueAsString(sepaPaymentMethod)
    }

    private fun toEncryptedCardDetails(encryptedCard: EncryptedCard): EncryptedCardDetails =
        EncryptedCardDetails(
            encryptedNumber = encryptedCard.encryptedNumber,
            encryptedSecurityCode = encryptedCard.encryptedSecurityCode,
            encryptedExpiryMonth = encryptedCard.encryptedExpiryMonth,
            encryptedExpiryYear = encryptedCard.encryptedExpiryYear
        )

    private fun toAdyenCard(creditCard: CreditCard): Card {
        // Only the expiry date is logged; the number and security code are left out.
        logger.debug("convertViaCreditCardToAdyenCard, expiry date is ${creditCard.cardExpiryDate}")
        // This converts the stored two-digit year into the four-digit form passed to the card
        // builder.
        val cardExpiry = CardExpiry(creditCard.cardExpiryDate)
        return Card.Builder()
            .setNumber(creditCard.number)
            .setExpiryDate(cardExpiry.month2, cardExpiry.year2)
            .setSecurityCode(creditCard.securityCode.toString())
            .build()
    }

    // Expiry year is stored as two digits and expanded to a four-digit year
    private class CardExpiry(cardExpiryDate: CardExpiryDate) {
        val month2 = cardExpiryDate.month.toInt()
        /**
         * For example, a stored year of 27 becomes 27 + 2000 = 2027, and a month of 7 stays 7.
         * Values that toInt cannot parse throw.
         */
        val year2 = cardExpiryDate.year.toInt() + 2000
    }

    companion object {
        /**
         * Class-wide logger used by isAvailableFor, toAdyenCard and the amount-skip path of
         * verifyWith3ds.
         */
        private val logger = ViaLogger.getLogger(AdyenPaymentClient::class.java)
    }
}
