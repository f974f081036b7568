/*
 * Builds the PaymentMethodForInit used when a rider adds a payment method, picking one of four
 * ways to build it from the client's type and the flow type the client reports.
 * createPaymentMethodForInit is the entry point. A WebPaymentClient hands off to its own web flow.
 * ENCRYPTED_CREDIT_CARD opens a payment session and encrypts the card with that session's client
 * data. NONCE and VISIBLE_DATA open a session with a fetched nonce, obtain a nonce and may verify
 * it with 3DS, while NONE builds the object locally around a voucher. The object keeps no state;
 * apart from the AccountManager singleton read for the rider's email, every collaborator comes in
 * per call.
 */
package via.rider.features.payments.mapper

import androidx.fragment.app.FragmentActivity
import via.rider.account.data_manager.AccountManager
import via.rider.components.payment.creditcard.CreditCard
import via.rider.features.payments.errors.GeneralPaymentException
import via.rider.features.payments.providers.PaymentClient
import via.rider.features.payments.providers.PaymentErrorReporter
import via.rider.features.payments.providers.PaymentFlowType
import via.rider.features.payments.providers.WebPaymentClient
import via.rider.features.payments.repository.PaymentRepository
import via.rider.features.payments.usecase.ThreeDsRequirementUseCase
import via.rider.features.payments.viewmodel.AddPaymentMethodViewModel
import via.rider.frontend.entity.creditcard.CreditCardDetails
import via.rider.frontend.entity.creditcard.ViewableCardDetails
import via.rider.frontend.entity.payment.PaymentMethodForInit
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.payment.PaymentProviderType
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.model.payments.SepaPaymentMethod

object PaymentMethodForInitFactory {

    /**
     * The payment session must be created before encryption, because encryptCreditCard consumes
     * the session's paymentClientDataResult. The result carries the encrypted card plus viewable
     * details, with nonce, voucher and encryptedCardDetails left null.
     */
    private suspend fun createPaymentMethodForInitWithEncryptedCard(
        activity: FragmentActivity,
        paymentMethodType: PaymentMethodType?,
        paymentMethodInfo: PaymentMethodInfo,
        viewableCardDetails: ViewableCardDetails?,
        paymentMethodId: Long?,
        isGenericPaymentMethod: Boolean,
        paymentRepository: PaymentRepository,
        paymentClient: PaymentClient,
        creditCard: CreditCard?
    ): PaymentMethodForInit {

        val paymentProviderType = paymentMethodInfo.paymentProviderType
        val paymentProviderString = paymentMethodInfo.paymentProviderString
        val paymentAction = PaymentAction.ADD_PAYMENT_METHOD
        // Any link in this chain may be null (no account loaded, no profile or no contact), in
        // which case a null email is passed to createClientData.
        val data = paymentClient.createClientData(AccountManager.getInstance().getData().value?.riderAccount?.riderProfile?.contact?.email)
        val configId = paymentMethodInfo.configId

        val paymentSessionResponse = paymentRepository.createPaymentSession(
            paymentProviderType,
            paymentProviderString,
            data,
            paymentAction,
            paymentMethodType = paymentMethodType,
            configId = configId
        )

        val paymentClientData = paymentSessionResponse.paymentClientDataResult
        val encryptedCreditCard =
            paymentClient.encryptCreditCard(activity, creditCard, paymentClientData)
        val creditCardDetails = CreditCardDetails(encryptedCreditCard, viewableCardDetails)
        // Null when no viewable card details were supplied, so primary status is then left unset
        // rather than false.
        val isPrimary = viewableCardDetails?.isDefault
        val isGenericNativePaymentMethod = paymentMethodInfo.isGenericNativePaymentMethod
        val dynamicInputFields = paymentMethodInfo.dynamicInputFields

        return PaymentMethodForInit(
            paymentMethodType = paymentMethodType,
            paymentProviderString = paymentMethodInfo.paymentProviderString,
            creditCardDetails = creditCardDetails,
            isPrimary = isPrimary,
            paymentMethodId = paymentMethodId,
            nonce = null,
            toknVoucher = null,
            encryptedCardDetails = null,
            isGenericPaymentMethod = isGenericPaymentMethod,
            isGenericNativePaymentMethod = isGenericNativePaymentMethod,
            dynamicInputFields = dynamicInputFields,
            configId = paymentMethodInfo.configId
        )

    }

    /**
     * Serves both the NONCE and VISIBLE_DATA flows: the same nonce result is routed into a
     * different output field depending on paymentFlowType. Exceptions from the session, nonce
     * retrieval or 3DS propagate to the caller.
     */
    private suspend fun createPaymentMethodForInitWithNonce(
        activity: FragmentActivity,
        paymentClient: PaymentClient,
        paymentMethodInfo: PaymentMethodInfo,
        creditCard: CreditCard?,
        paymentMethodId: Long?,
        paymentFlowType: PaymentFlowType?,
        viewableCardDetailsIsDefault: Boolean?,
        paymentMethodType: PaymentMethodType,
        is3DsEnabledUseCase: ThreeDsRequirementUseCase,
        paymentRepository: PaymentRepository,
        sepaPaymentMethod: SepaPaymentMethod?,
        onPaymentSessionCreated: (() -> Unit)?
    ): PaymentMethodForInit {
        AddPaymentMethodViewModel.logger.debug("paymentClient.getNonceForNewPaymentMethod is called")
        val paymentProviderType = paymentMethodInfo.paymentProviderType
        val paymentProviderString = paymentMethodInfo.paymentProviderString
        val paymentAction = PaymentAction.ADD_PAYMENT_METHOD

        val data = paymentClient.createClientData(AccountManager.getInstance().getData().value?.riderAccount?.riderProfile?.contact?.email)
        // This nonce is fetched before the session exists and is sent with the session request,
        // separately from the nonce obtained later from getSepaPaymentNonce.
        val nonceData = paymentClient.fetchNonce(paymentMethodType,activity.applicationContext)
        val configId = paymentMethodInfo.configId

        val paymentSessionResponse = paymentRepository.createPaymentSession(
            paymentProviderType,
            paymentProviderString,
            data,
            paymentAction,
            paymentMethodType = paymentMethodType,
            nonce = nonceData,
            configId = configId
        )
        // Fires only once createPaymentSession has returned without throwing, and before the nonce
        // is obtained or verified, so a caller can react to the session existing even if later
        // steps fail.
        onPaymentSessionCreated?.invoke()
        val paymentClientData = paymentSessionResponse.paymentClientDataResult
        // Declared var because 3DS verification below may replace it; it can also be null, which
        // only matters if verification runs.
        var nonceResult = paymentClient.getSepaPaymentNonce(
            paymentMethodInfo,
            paymentMethodType,
            creditCard,
            activity,
            paymentClientData,
            sepaPaymentMethod
        )
        // Both conditions must hold for verification: this use case answer and the client's
        // isNonceRequired for the method type.
        val useNonce = is3DsEnabledUseCase.shouldVerifyWith3ds(null)

        // Verify the nonce with 3DS when both the use case and the client require it
        if (useNonce && paymentClient.isNonceRequired(paymentMethodType)) {
            // Verification additionally requires the client to implement PaymentErrorReporter; any
            // other client keeps the unverified nonceResult.
            if (paymentClient is PaymentErrorReporter) {
                try {
                    // A null nonce raises GeneralPaymentException inside the try, so it is logged
                    // and rethrown exactly like a failed verification.
                    nonceResult = paymentClient.verifyWith3ds(activity,nonceResult ?: throw GeneralPaymentException("nonce is null"),paymentSessionResponse.paymentClientDataResult,paymentAction,null,paymentMethodType)
                } catch (ex: Exception) {
                    AddPaymentMethodViewModel.logger.warning("Error verifying with 3ds: " + ex.message, ex)
                    throw ex
                }
            }
        }
        // Example: with paymentFlowType NONCE the result goes into nonce and encryptedCardDetails
        // is null; with VISIBLE_DATA it is the reverse. isGenericPaymentMethod is always false on
        // this path regardless of the caller's argument.
        val paymentMethodForInit = PaymentMethodForInit(
            paymentMethodType = paymentMethodType,
            paymentProviderString = paymentMethodInfo.paymentProviderString,
            creditCardDetails = null,
            isPrimary = viewableCardDetailsIsDefault,
            paymentMethodId = paymentMethodId,
            nonce = if (PaymentFlowType.NONCE == paymentFlowType) nonceResult else null,
            toknVoucher = null,
            encryptedCardDetails = if (PaymentFlowType.VISIBLE_DATA == paymentFlowType) nonceResult else null,
            isGenericPaymentMethod = false,
            isGenericNativePaymentMethod = paymentMethodInfo.isGenericNativePaymentMethod,
            dynamicInputFields = paymentMethodInfo.dynamicInputFields,
            configId = paymentMethodInfo.configId
        )

        return paymentMethodForInit

    }

    /**
     * Makes no network or client calls: the NONE flow needs only the method info, with the voucher
     * stored as toknVoucher and all card and nonce fields null.
     */
    private fun buildPaymentMethodForInit(
        paymentMethodInfo: PaymentMethodInfo,
        viewableCardDetails: ViewableCardDetails?,
        paymentMethodId: Long?,
        voucher: String?,
        isGenericPaymentMethod: Boolean
    ): PaymentMethodForInit {

        val paymentMethodType = paymentMethodInfo.paymentMethodType
        val paymentProviderString = paymentMethodInfo.paymentProviderString

        return PaymentMethodForInit(
            paymentMethodType = paymentMethodType,
            paymentProviderString = paymentProviderString,
            creditCardDetails = null,
            isPrimary = viewableCardDetails?.isDefault,
            paymentMethodId = paymentMethodId,
            nonce = null,
            toknVoucher = voucher,
            encryptedCardDetails = null,
            isGenericPaymentMethod = isGenericPaymentMethod,
            isGenericNativePaymentMethod = paymentMethodInfo.isGenericNativePaymentMethod,
            dynamicInputFields = paymentMethodInfo.dynamicInputFields,
            configId = paymentMethodInfo.configId
        )

    }


    /**
     * Returns null only when a WebPaymentClient's web flow yields null; every other branch either
     * returns a built object or throws GeneralPaymentException. paymentMethodInfo may be null only
     * for web clients.
     */
    suspend fun createPaymentMethodForInit(
        activity: FragmentActivity,
        paymentClient: PaymentClient,
        is3DsEnabledUseCase: ThreeDsRequirementUseCase,
        paymentMethodInfo: PaymentMethodInfo?,
        creditCard: CreditCard?,
        voucher: String?,
        paymentMethodId: Long? = null,
        viewableCardDetails: ViewableCardDetails?,
        isGenericPaymentMethod: Boolean? = false,
        sepaPaymentMethod: SepaPaymentMethod?,
        paymentRepository: PaymentRepository,
        canSkipBillingOnWeb: Boolean = false,
        onPaymentSessionCreated: (() -> Unit)? = null

    ): PaymentMethodForInit? {
        AddPaymentMethodViewModel.logger.debug("getPaymentMethodForInit is called")
        var paymentMethodForInit: PaymentMethodForInit? = null
        val paymentMethodType = paymentMethodInfo?.paymentMethodType

        // Asked even for web clients, where the answer is ignored; paymentMethodType here is null
        // whenever paymentMethodInfo is null.
        val paymentFlowType = paymentClient.getPaymentFlowType(paymentMethodType)

        // The web check comes first, so a WebPaymentClient never reaches the flow-type branches or
        // their null checks.
        if (paymentClient is WebPaymentClient) {
            paymentMethodForInit = paymentClient
                .startWebPaymentFlowForAddPaymentMethod(
                    activity = activity,
                    stage = "add_payment_method",
                    canSkipBillingOnWeb = canSkipBillingOnWeb
                )
        } else if (paymentFlowType == PaymentFlowType.ENCRYPTED_CREDIT_CARD) {
            // Each branch repeats this check because paymentMethodInfo is a nullable parameter;
            // the throw also smart-casts it to non-null for the helper call.
            if (paymentMethodInfo == null) {
                throw GeneralPaymentException("paymentMethodInfo Can't be null")
            }
            // paymentMethodType may still be null here, since this helper accepts a nullable type;
            // a null isGenericPaymentMethod is treated as false.
            paymentMethodForInit = createPaymentMethodForInitWithEncryptedCard(
                activity = activity,
                paymentMethodType = paymentMethodType,
                paymentMethodInfo = paymentMethodInfo,
                viewableCardDetails = viewableCardDetails,
                paymentMethodId = paymentMethodId,
                isGenericPaymentMethod = isGenericPaymentMethod ?: false,
                paymentRepository = paymentRepository,
                paymentClient = paymentClient,
                creditCard = creditCard
            )
        } else
            if (paymentFlowType == PaymentFlowType.NONCE || paymentFlowType == PaymentFlowType.VISIBLE_DATA) {

                if (paymentMethodInfo == null) {
                    throw GeneralPaymentException("paymentMethodInfo Can't be null")

                }

                // Only the nonce path demands a type, because createPaymentMethodForInitWithNonce
                // takes a non-null PaymentMethodType and passes it to fetchNonce and
                // isNonceRequired.
                if (paymentMethodType == null) {
                    throw GeneralPaymentException("paymentMethodType Can't be null")
                }

                val viewableCardDetailsIsDefault = viewableCardDetails?.isDefault

                paymentMethodForInit = createPaymentMethodForInitWithNonce(
                    activity = activity,
                    paymentClient = paymentClient,
                    paymentMethodInfo = paymentMethodInfo,
                    creditCard = creditCard,
                    paymentMethodId = paymentMethodId,
                    paymentFlowType = paymentFlowType,
                    viewableCardDetailsIsDefault = viewableCardDetailsIsDefault,
                    paymentMethodType = paymentMethodType,
                    is3DsEnabledUseCase = is3DsEnabledUseCase,
                    paymentRepository = paymentRepository,
                    sepaPaymentMethod = sepaPaymentMethod,
                    onPaymentSessionCreated = onPaymentSessionCreated

                )

            } else if (paymentFlowType == PaymentFlowType.NONE) {

                if (paymentMethodInfo == null) {
                    throw GeneralPaymentException("paymentMethodInfo Can't be null")
                }
                // A null isGenericPaymentMethod again falls back to false, matching the
                // encrypted-card path.
                paymentMethodForInit = buildPaymentMethodForInit(
                    paymentMethodInfo = paymentMethodInfo,
                    viewableCardDetails = viewableCardDetails,
                    paymentMethodId = paymentMethodId,
                    voucher = voucher,
                    isGenericPaymentMethod = isGenericPaymentMethod ?: false
                )
            } else {
                // Reached for any flow type not matched above, so adding a flow type requires a
                // new branch here or every call with it fails.
                throw GeneralPaymentException("can't create PaymentMethodForInit paymentFlowType is not valid")
            }

        // paymentMethodInfo can be null only on the web path, so a web result built without method
        // info is never touched here.
        if (paymentMethodInfo != null && paymentMethodForInit != null) {
            if (paymentMethodInfo.paymentProviderType == PaymentProviderType.GENERIC_WALLET ||
                paymentMethodInfo.paymentProviderType == PaymentProviderType.GENERIC_PAYMENT_PROVIDER
            ) {
                // Applies to whichever path built the object, web results included. Example: a
                // GENERIC_WALLET method on the NONE flow already carries dynamicInputFields from
                // buildPaymentMethodForInit and also gets the same list in dymanicFields.
                paymentMethodForInit.dymanicFields = paymentMethodInfo.dynamicInputFields
            }
        }

        return paymentMethodForInit
    }
}
