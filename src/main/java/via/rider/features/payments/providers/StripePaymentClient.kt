/*
 * Connects the app's payment interface to the Stripe Android SDK. Cards, PayPal and SEPA debit are
 * saved by confirming setup intents, and Google Pay serves both setup intents and purchase payment
 * intents. The init block builds both SDK launchers from the hosting activity. Their callbacks
 * resume coroutine continuations stored in fields, so each suspending call stays parked until the
 * SDK reports back. The shared setupIntentId field carries the intent id from the request to the
 * result callback, which returns it as the nonce. Google Pay readiness arrives asynchronously
 * through the launcher's ready callback, so availability checks reflect whatever the launcher has
 * reported so far.
 */
package via.rider.features.payments.providers

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager

import androidx.fragment.app.FragmentActivity

import com.stripe.android.PaymentConfiguration
import com.stripe.android.googlepaylauncher.GooglePayEnvironment
import com.stripe.android.googlepaylauncher.GooglePayLauncher
import com.stripe.android.model.Address
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.MandateDataParams
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.payments.paymentlauncher.PaymentLauncher
import com.stripe.android.payments.paymentlauncher.PaymentResult

import hinwech.neumunster.R

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

import via.rider.ViaRiderApplication
import via.rider.components.payment.creditcard.CreditCard
import via.rider.features.payments.errors.GeneralPaymentException
import via.rider.features.payments.errors.PaymentCancelFlowException
import via.rider.features.payments.models.GooglePayUnavailableReason
import via.rider.features.payments.usecase.GooglePayUseCaseProvider
import via.rider.features.payments.usecase.PaymentComponentEntryPoint
import via.rider.features.payments.usecase.PaymentUseCaseEntryPoint
import via.rider.frontend.entity.payment.PaymentClientDataResult
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.payment.PaymentProviderType
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.infra.logging.ViaLogger
import via.rider.model.payments.PaymentRequest
import via.rider.model.payments.SepaPaymentMethod
import via.rider.util.PlayServicesUtils
import via.rider.util.ProfileUtils

/**
 * Stripe payment client: adds payment methods through setup intents and handles Google Pay.
 */
class StripePaymentClient(
    activity: FragmentActivity
) : PaymentClient {

    /**
     * Application context used by the Play services and package lookups in
     * getGooglePayUnavailableReason.
     */
    private val appContext = activity.applicationContext
    private val logger = ViaLogger.getLogger(StripePaymentClient::class.java)
    private var paymentLauncher: PaymentLauncher? = null

    /**
     * Set by getSepaPaymentNonce and resumed then cleared by onPaymentResult; a second call before
     * the result arrives overwrites it, so only one add-method flow can be awaited at a time.
     */
    private var paymentResultContinuation: CancellableContinuation<String?>? = null

    private var googlePayLauncher: GooglePayLauncher? = null
    /**
     * Set by startGooglePayPayment and by the Google Pay branch of getSepaPaymentNonce;
     * onGooglePayResult reads and clears it.
     */
    private var googlePayContinuation: CancellableContinuation<String?>? = null
    /**
     * Written only by the launcher's ready callback and by the failure path of
     * initGooglePayLauncher; it stays false until the callback fires.
     */
    private var isGooglePayReady = false
    /**
     * Intent id handed back as the flow's result; an empty string means no id, and onPaymentResult
     * resets it after every result.
     */
    private var setupIntentId: String = ""

    /**
     * Any exception here is only logged, so either launcher can stay null; later confirm calls
     * then do nothing through the safe call, and Google Pay reports itself unavailable.
     */
    init {
        try {
            val config = PaymentConfiguration.getInstance(ViaRiderApplication.getInstance())
            paymentLauncher = PaymentLauncher.create(
                activity,
                config.publishableKey,
                config.stripeAccountId
            ) { paymentResult ->
                onPaymentResult(paymentResult)
            }

            // This runs inside the same try, so if PaymentLauncher creation throws, the Google Pay
            // launcher is never built.
            initGooglePayLauncher(activity)
        } catch (e: Exception) {
            logger.debug("can't initialize payment launcher: ${e.message}")
            logger.debug("stackTrace: ${e.stackTrace}")
        }
    }

    /**
     * Only Google Pay can produce a purchase nonce; every other type throws, and a null type gives
     * a message that starts with "null".
     */
    override suspend fun requestNonce(
        activity: FragmentActivity,
        paymentRequest: PaymentRequest,
        paymentMethodType: PaymentMethodType?,
        paymentClientData: PaymentClientDataResult
    ): String? {
        when (paymentMethodType) {
            PaymentMethodType.GOOGLE_PAY -> {
                return startGooglePayPayment(paymentClientData)
            }
            else -> throw GeneralPaymentException("""${paymentMethodType?.paymentMethodName} is not supported for purchase payments""")
        }
    }

    /**
     * Card, PayPal, SEPA and Google Pay use the nonce flow; any other type, or null, gets NONE.
     */
    override fun getPaymentFlowType(paymentMethodType: PaymentMethodType?): PaymentFlowType {
        return when (paymentMethodType) {
            PaymentMethodType.CREDIT_CARD -> PaymentFlowType.NONCE
            PaymentMethodType.PAYPAL -> PaymentFlowType.NONCE
            PaymentMethodType.SEPA -> PaymentFlowType.NONCE
            PaymentMethodType.GOOGLE_PAY -> PaymentFlowType.NONCE
            else -> PaymentFlowType.NONE
        }
    }

    /**
     * Card, PayPal and SEPA are always offered, Google Pay depends on the checks in
     * isGooglePayAvailable, and anything else is refused.
     */
    override suspend fun isAvailableFor(
        activity: FragmentActivity,
        paymentMethodType: PaymentMethodType?,
        paymentMethodInfo: PaymentMethodInfo
    ): Boolean {
        return when (paymentMethodType) {
            PaymentMethodType.CREDIT_CARD -> true
            PaymentMethodType.PAYPAL -> true
            PaymentMethodType.SEPA -> true
            PaymentMethodType.GOOGLE_PAY -> isGooglePayAvailable()
            else -> false
        }
    }

    /**
     * For PayPal, collects device data through the Magnes SDK and returns its client metadata id
     * as the nonce; other types return null.
     */
    override suspend fun fetchNonce(
        paymentMethodType: PaymentMethodType,
        context: Context
    ): String? {
        if(paymentMethodType == PaymentMethodType.PAYPAL){
            val deviceInformationCollector = lib.android.paypal.com.magnessdk.MagnesSDK.getInstance()
            return deviceInformationCollector.collectAndSubmit(context).paypalClientMetaDataId
        }
        return null
    }

    override suspend fun getSepaPaymentNonce(
        paymentMethodInfo: PaymentMethodInfo,
        paymentMethodType: PaymentMethodType,
        creditCard: CreditCard?,
        activity: FragmentActivity,
        paymentClientData: PaymentClientDataResult?,
        sepaPaymentMethod: SepaPaymentMethod?
    ): String? {

        // The block registers the continuation and then starts the SDK UI, and the coroutine stays
        // suspended until a result callback resumes it; a throw inside the block surfaces directly
        // to the caller.
        return suspendCancellableCoroutine {
            // the SetupIntentId is returned once the payment launcher reports the result
            paymentResultContinuation = it
            // Each builder throws GeneralPaymentException when the client secret is null, before
            // anything is sent to the SDK.
            val confirmSetupIntentParams = when (paymentMethodType) {
                // add payment method for card
                PaymentMethodType.CREDIT_CARD -> {
                    createCardSetupIntentParams(creditCard, paymentClientData?.clientSecret)
                }
                // add payment method for PayPal
                PaymentMethodType.PAYPAL -> {
                    createPayPalSetupIntentParams(paymentClientData?.clientSecret)
                }
                // add payment method for SEPA
                PaymentMethodType.SEPA -> {
                    // SEPA needs the bank and billing details, so it fails fast when they are
                    // absent.
                    if (sepaPaymentMethod == null) {
                        throw GeneralPaymentException("sepaPaymentMethod is null")
                    }
                    createSepaSetupIntentParams(sepaPaymentMethod, paymentClientData?.clientSecret)
                }
                PaymentMethodType.GOOGLE_PAY -> {
                    // Google Pay goes through googlePayLauncher, so onGooglePayResult resumes this
                    // continuation; the early return skips the confirm call and the setupIntentId
                    // check at the end of the block.
                    googlePayContinuation = it
                    if (paymentClientData != null) {
                        setupIntentId = paymentClientData.setupIntentId
                            ?: throw GeneralPaymentException("setupIntentId is null for Google Pay")
                        if (googlePayLauncher == null) {
                            throw GeneralPaymentException("GooglePayLauncher not initialized")
                        }
                        if (!isGooglePayReady) {
                            throw GeneralPaymentException("Google Pay is not ready")
                        }
                        val clientSecret = paymentClientData.clientSecret
                            ?: throw GeneralPaymentException("clientSecret is null for Google Pay")
                        // The sheet is shown for a setup intent with a zero amount, the currency
                        // from the payment component, and a label built from a string resource
                        // that includes the app name.
                        val paymentIntentCurrencyCode = PaymentComponentEntryPoint.get().getCurrencyCode()
                        val requestExpiringAlphabetName = activity.getString(R.string.pre_authorize_future_payment_with_app_name, activity.getString(via.rider.infra.R.string.app_name))
                        googlePayLauncher?.presentForSetupIntent(
                            clientSecret, paymentIntentCurrencyCode,
                            0L, requestExpiringAlphabetName
                        )
                        return@suspendCancellableCoroutine
                    }
                    // Reached only when paymentClientData is null.
                    throw GeneralPaymentException("setupIntentId is null for Google Pay")
                }
                else -> {
                    throw GeneralPaymentException("${paymentMethodType.paymentMethodName} is not supported")
                }
            }
            // The confirm result arrives later in onPaymentResult, which resumes
            // paymentResultContinuation.
            paymentLauncher?.confirm(confirmSetupIntentParams)

            // The id must be stored here because onPaymentResult returns it on completion; if it
            // is null, this throws even though confirm has already been requested.
            paymentClientData?.setupIntentId?.let { intentId ->
                setupIntentId = intentId
            } ?: throw GeneralPaymentException("setupIntentId is null can't add payment method")
        }
    }

    override fun getProviderType(): PaymentProviderType =
        PaymentProviderType.STRIPE_V2

    /**
     * Returns null when the feature is off or Google Pay is already ready; otherwise it names the
     * first failing cause. For example, with Play services present and the wallet package missing,
     * the result is WALLET_NOT_INSTALLED.
     */
    override fun getGooglePayUnavailableReason(): GooglePayUnavailableReason? {
        if (isGooglePayFeatureEnabled().not() || isGooglePayReady) {
            return null
        }
        return when {
            !PlayServicesUtils.isPlayServicesAvailable(appContext) -> GooglePayUnavailableReason.PLAY_SERVICES_UNAVAILABLE
            !isGoogleWalletInstalled() -> GooglePayUnavailableReason.WALLET_NOT_INSTALLED
            else -> GooglePayUnavailableReason.MERCHANT_NOT_APPROVED
        }
    }

    /**
     * A null card passes null number, expiry and CVC to the builder; month and year are converted
     * with toInt.
     */
    private fun createCardSetupIntentParams(
        creditCard: CreditCard?,
        clientSecret: String?
    ): ConfirmSetupIntentParams {
        val card = PaymentMethodCreateParams.Card.Builder()
            .setNumber(creditCard?.number)
            .setExpiryMonth(creditCard?.cardExpiryDate?.month?.toInt())
            .setExpiryYear(creditCard?.cardExpiryDate?.year?.toInt())
            .setCvc(creditCard?.securityCode?.toString())
            .build()

        val p = PaymentMethodCreateParams.create(card)
        return if(clientSecret != null)
            ConfirmSetupIntentParams.create(
                p, clientSecret
            ) else throw GeneralPaymentException("clientSecret is null can't create")
    }

    /**
     * PayPal setup attaches an online mandate with default data; the annotation suppresses the
     * restricted-API lint on MandateDataParams.
     */
    @SuppressLint("RestrictedApi")
    private fun createPayPalSetupIntentParams(clientSecret: String?): ConfirmSetupIntentParams {
        val p = PaymentMethodCreateParams.createPayPal()
        val createMandate = MandateDataParams(MandateDataParams.Type.Online.DEFAULT)
        return if(clientSecret != null) {
            ConfirmSetupIntentParams.create(p, clientSecret, createMandate)
        } else throw GeneralPaymentException("clientSecret is null can't create")
    }

    /**
     * Builds a SEPA debit method from the IBAN, with billing details made from the address fields,
     * email and owner name.
     */
    private fun createSepaSetupIntentParams(
        sepaPaymentMethod: SepaPaymentMethod,
        clientSecret: String?
    ): ConfirmSetupIntentParams {
        val p = PaymentMethodCreateParams.create(
            PaymentMethodCreateParams.SepaDebit(sepaPaymentMethod.ibanNumber), PaymentMethod.BillingDetails(
                Address.Builder().setLine1(sepaPaymentMethod.addressLine1).setLine2(sepaPaymentMethod.addressLine2)
                    .setCity(sepaPaymentMethod.city).setPostalCode(sepaPaymentMethod.postal)
                    .setCountry(sepaPaymentMethod.country)
                    .build(), sepaPaymentMethod.email, sepaPaymentMethod.ownerName
            )
        )
        return if(clientSecret != null) {
            ConfirmSetupIntentParams.create(p, clientSecret)
        } else throw GeneralPaymentException("clientSecret is null can't create")
    }

    /**
     * The secret, the launcher and readiness are all checked before the continuation is stored, so
     * a failed check throws without leaving a pending continuation.
     */
    private suspend fun startGooglePayPayment(
        paymentClientData: PaymentClientDataResult
    ): String? {
        return suspendCancellableCoroutine {
            val clientSecret = paymentClientData.clientSecret
                ?: throw GeneralPaymentException("clientSecret is null for Google Pay payment")

            val launcher = googlePayLauncher
                ?: throw GeneralPaymentException("GooglePayLauncher not initialized")

            if (!isGooglePayReady) {
                throw GeneralPaymentException("Google Pay is not ready")
            }

            googlePayContinuation = it

            // An absent id becomes an empty string, which onGooglePayResult replaces with a fixed
            // completion marker.
            setupIntentId = paymentClientData.setupIntentId ?: ""

            launcher.presentForPaymentIntent(clientSecret)
        }
    }

    /**
     * The continuation is read and cleared before it is resumed, so a repeated callback finds null
     * and does nothing.
     */
    private fun onGooglePayResult(result: GooglePayLauncher.Result) {
        val continuation = googlePayContinuation
        googlePayContinuation = null

        when (result) {
            is GooglePayLauncher.Result.Completed -> {
                // For example, a payment with no setupIntentId leaves the field empty, so the
                // caller receives "payment_completed".
                continuation?.resumeWith(Result.success(setupIntentId.takeIf { it.isNotEmpty() } ?: "payment_completed"))
            }
            is GooglePayLauncher.Result.Canceled -> {
                continuation?.resumeWithException(PaymentCancelFlowException())
            }
            is GooglePayLauncher.Result.Failed -> {
                // Failures are logged under BOOK_RIDE before the error is rethrown into the
                // waiting coroutine.
                PaymentErrorLogger.logError(this, result.error, getProviderType(), PaymentAction.BOOK_RIDE)
                continuation?.resumeWithException(result.error)
            }
        }
    }

    /**
     * Configures the production environment with the merchant country from the use-case entry
     * point; readiness and results flow back through the two callbacks.
     */
    private fun initGooglePayLauncher(activity: FragmentActivity) {
        try {
            googlePayLauncher = GooglePayLauncher(
                activity = activity,
                config = GooglePayLauncher.Config(
                    environment = GooglePayEnvironment.Production,
                    merchantCountryCode = PaymentUseCaseEntryPoint.fromContext().getMerchantCountryCode(),
                    merchantName = GOOGLE_PAY_MERCHANT_NAME
                ),
                readyCallback = { isReady ->
                    isGooglePayReady = isReady
                },
                resultCallback = { result ->
                    onGooglePayResult(result)
                }
            )
        } catch (e: Exception) {
            // On failure the launcher and readiness are reset, so every later Google Pay check
            // reports it as unavailable.
            logger.warning("Failed to initialize GooglePayLauncher: ${e.message}", e)
            googlePayLauncher = null
            isGooglePayReady = false
        }
    }

    /**
     * The checks run in order: feature flag, Google Pay already on the profile, missing launcher,
     * then readiness. For example, with the flag on, no saved Google Pay, a built launcher and
     * isGooglePayReady false, the result is false.
     */
    private fun isGooglePayAvailable(): Boolean {
        val featureEnabled = isGooglePayFeatureEnabled()
        return when {
            featureEnabled.not() -> {
                logger.debug("Google Pay feature is disabled via feature flag")
                false
            }
            isGooglePayAdded() -> {
                logger.debug("Google Pay is already added, returning false")
                false
            }
            googlePayLauncher == null -> {
                logger.debug("Google Pay launcher is not initialized, returning false")
                false
            }
            isGooglePayReady -> true
            else -> {
                logger.debug("Google Pay launcher initialized but not ready")
                false
            }
        }.also { result ->
            logger.debug("Google Pay isAvailable=${googlePayLauncher != null} isReady=$isGooglePayReady")
        }
    }

    private fun isGooglePayFeatureEnabled(): Boolean {
        return GooglePayUseCaseProvider.provideGooglePayEnabledUseCase().isGooglePayEnabled()
    }

    /**
     * Google Pay already saved on the rider profile makes it unavailable to add again.
     */
    private fun isGooglePayAdded(): Boolean {
        return ProfileUtils.hasPaymentMethodOfType(PaymentMethodType.GOOGLE_PAY)
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent; any other exception
     * propagates to the caller.
     */
    private fun isGoogleWalletInstalled(): Boolean {
        return try {
            appContext.packageManager.getPackageInfo(GOOGLE_WALLET_PACKAGE, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Completed returns the stored setup intent id; Canceled maps to PaymentCancelFlowException so
     * callers can tell a user cancel from a failure.
     */
    private fun onPaymentResult(paymentResult: PaymentResult) {
        when (paymentResult) {
            is PaymentResult.Completed -> {
                paymentResultContinuation?.resumeWith(Result.success(setupIntentId))
            }

            is PaymentResult.Canceled -> {
                paymentResultContinuation?.resumeWithException(PaymentCancelFlowException())
            }

            is PaymentResult.Failed -> {
                PaymentErrorLogger.logError(this, paymentResult.throwable, getProviderType(), PaymentAction.ADD_PAYMENT_METHOD)
                paymentResultContinuation?.resumeWithException(paymentResult.throwable)
            }
        }

        // The continuation and id are cleared after every result, so a later flow starts empty and
        // a repeated callback resumes nothing.
        paymentResultContinuation = null
        setupIntentId = ""
    }

    companion object {

        /**
         * Package name looked up by isGoogleWalletInstalled.
         */
        private const val GOOGLE_WALLET_PACKAGE = "com.google.android.apps.walletnfcrel"
        /**
         * Merchant name passed in the Google Pay launcher configuration.
         */
        private const val GOOGLE_PAY_MERCHANT_NAME = "Example Mobility Co"

    }

}
