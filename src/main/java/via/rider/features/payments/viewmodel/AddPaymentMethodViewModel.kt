/*
 * Runs the add and edit flows for a rider's payment methods: it loads the methods that may be
 * added, checks the input, builds an init payload through a payment client and sends it to the
 * repository. Screens follow progress, results and failures through the state flows, and add
 * failures also arrive through a buffered channel. savePaymentMethodInfo is the entry point; it
 * checks card validity and connectivity, then hands over to dispatchPaymentSave, which picks edit
 * or add. The progress flag is shared by that coroutine, the Google Pay session callback and the
 * add request, and a local flag decides whether the final cleanup hides it.
 */
package via.rider.features.payments.viewmodel

import androidx.fragment.app.FragmentActivity
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.analytics.enums.PaymentMethodActionType
import via.rider.analytics.logs.billing.BillingAnalyticsEvent
import via.rider.components.payment.creditcard.CreditCard
import via.rider.features.payments.errors.InvalidCreditCardError
import via.rider.features.payments.errors.NoConnectivityError
import via.rider.features.payments.errors.PaymentCancelFlowException
import via.rider.features.payments.errors.SkipPaymentForSignupException
import via.rider.features.payments.errors.WebPaymentException
import via.rider.features.payments.mapper.PaymentMethodForInitFactory
import via.rider.features.payments.models.AddPaymentMethodError
import via.rider.features.payments.models.AddPaymentMethodResult
import via.rider.features.payments.models.EditPaymentMethodError
import via.rider.features.payments.models.EditPaymentMethodResult
import via.rider.features.payments.models.LegacyAddClickEvent
import via.rider.features.payments.models.LegacyEditClickEvent
import via.rider.features.payments.models.PaymentMethodKey
import via.rider.features.payments.providers.PaymentClientsContainer
import via.rider.features.payments.repository.PaymentRepository
import via.rider.features.payments.usecase.GetAvailablePaymentMethodsToAddUseCase
import via.rider.features.payments.usecase.ThreeDsRequirementUseCase
import via.rider.frontend.entity.creditcard.ViewableCardDetails
import via.rider.frontend.entity.payment.PaymentMethodDetails
import via.rider.frontend.entity.payment.PaymentMethodForInit
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ConnectivityUtils
import via.rider.model.payments.SepaPaymentMethod
import via.rider.util.KeyboardVisibilityUtils

/**
 * Hilt supplies the repository, the two use cases and the analytics tracker; the screen passes in
 * the activity and payment clients on each call.
 */
@HiltViewModel
class AddPaymentMethodViewModel @Inject constructor(
    private val paymentRepository: PaymentRepository,
    private val is3DsEnabledUseCase: ThreeDsRequirementUseCase,
    private val getAvailablePaymentMethodsToAdd: GetAvailablePaymentMethodsToAddUseCase,
    private val riderAnalyticsTracker: AnalyticsTracker,
) : ViewModel() {
    companion object {
        /**
         * One logger in the companion object, shared by every instance of this view model.
         */
        val logger = ViaLogger.getLogger(AddPaymentMethodViewModel::class.java)
    }

    /**
     * Stays null until loadAvailablePaymentMethods finishes, so null means "not loaded yet" rather
     * than "no methods".
     */
    private val _availablePaymentMethods = MutableStateFlow<List<PaymentMethodInfo>?>(null)
    val availablePaymentMethods: StateFlow<List<PaymentMethodInfo>?> get() = _availablePaymentMethods

    /**
     * Set true at the start of each save and cleared by reportPaymentError, the Google Pay session
     * callback, the final cleanup in savePaymentMethodInfo or, for Google Pay adds, by
     * requestAddCreditCard.
     */
    private val _progressVisible = MutableStateFlow(false)
    val progressVisible: StateFlow<Boolean> get() = _progressVisible

    /**
     * Pair(null, null) means no error yet. Otherwise it holds the provider and method type that
     * failed and the cause: invalid card, no connectivity, skipped signup payment, cancelled flow
     * or an unexpected failure.
     */
    private val _paymentError = MutableStateFlow<Pair<PaymentMethodKey?, Throwable?>>(Pair(null, null))
    val paymentError: StateFlow<Pair<PaymentMethodKey?, Throwable?>> get() = _paymentError

    /**
     * Only a WebPaymentException thrown during a save is written here.
     */
    private val _lastError = MutableStateFlow<Throwable?>(null)
    val lastError: StateFlow<Throwable?> get() = _lastError

    /**
     * Set only when the keyboard is showing as a save starts; the save flow never clears it, so
     * the screen must call hideProcessing.
     */
    private val _processingVisible = MutableStateFlow(false)
    val processingVisible: StateFlow<Boolean> get() = _processingVisible

    /**
     * Holds the latest successful add, so a collector that subscribes later still receives it.
     */
    private val _creditCardAdded = MutableStateFlow<AddPaymentMethodResult?>(null)
    val creditCardAdded: StateFlow<AddPaymentMethodResult?> = _creditCardAdded

    /**
     * Holds the latest failed add. The same error is also sent once through the addPaymentErrors
     * channel.
     */
    private val _paymentAddFailure = MutableStateFlow<AddPaymentMethodError?>(null)
    val paymentAddFailure: StateFlow<AddPaymentMethodError?> = _paymentAddFailure

    /**
     * With a buffered channel, send suspends only when the buffer is full. Each error goes to one
     * collector a single time, so it is neither replayed nor merged the way a StateFlow value
     * would be.
     */
    private val _addPaymentErrors = Channel<AddPaymentMethodError>(Channel.BUFFERED)

    /** Each failure to add a payment method, for screens that show it as an error dialog. */
    val addPaymentErrors: Flow<AddPaymentMethodError> get() = _addPaymentErrors.receiveAsFlow()

    /**
     * Holds the latest successful edit, built from the repository response, the init payload and
     * the method info.
     */
    private val _paymentEdited = MutableStateFlow<EditPaymentMethodResult?>(null)
    val paymentEdited: StateFlow<EditPaymentMethodResult?> = _paymentEdited

    /**
     * Holds the latest edit that the server rejected with an APIError, keyed by provider and
     * method type.
     */
    private val _paymentEditFailed = MutableStateFlow<EditPaymentMethodError?>(null)
    val paymentEditFailed: StateFlow<EditPaymentMethodError?> = _paymentEditFailed

    /**
     * Emitted before the edit request, and only when both the method info and the card are
     * non-null.
     */
    private val _creditCardEdit = MutableStateFlow<LegacyEditClickEvent?>(null)
    val creditCardEdit: StateFlow<LegacyEditClickEvent?> = _creditCardEdit

    /**
     * Emitted before the add request whenever the method info is non-null, whether or not a card
     * was given.
     */
    private val _selectedPaymentMethod = MutableStateFlow<LegacyAddClickEvent?>(null)
    val selectedPaymentMethod: StateFlow<LegacyAddClickEvent?> = _selectedPaymentMethod

    /**
     * The only place that clears the processing flag set during a save.
     */
    fun hideProcessing() {
        _processingVisible.value = false
    }

    /**
     * The result replaces the whole list. Two calls start two coroutines, and the one that
     * finishes last decides the value; the work is cancelled if the view model is cleared.
     */
    fun loadAvailablePaymentMethods(
        activity: FragmentActivity,
        paymentClientsContainer: PaymentClientsContainer
    ) {
        viewModelScope.launch {
            val result = getAvailablePaymentMethodsToAdd.execute(activity, paymentClientsContainer)
            _availablePaymentMethods.value = result
        }
    }

    /**
     * Returns at once; the work runs in viewModelScope, and the outcome is reported only through
     * the flows above. isEditMode chooses the edit path or the add path, which uses profileId.
     */
    fun savePaymentMethodInfo(
        activity: FragmentActivity,
        isEditMode: Boolean,
        paymentMethodInfo: PaymentMethodInfo?,
        creditCard: CreditCard?,
        viewableCardDetails: ViewableCardDetails?,
        voucherCode: String?,
        sepaPaymentMethod: SepaPaymentMethod?,
        paymentMethodToEdit: PaymentMethodDetails?,
        profileId: Long,
        paymentClientsContainer: PaymentClientsContainer,
        isWebPaymentClient: Boolean,
    ) {
        viewModelScope.launch {
            // Worked out once so that the session callback and the later steps agree on whether
            // this is Google Pay.
            val isGooglePay = isGooglePay(paymentMethodInfo)

            logger.debug("Showing progress spinner for payment method: ${paymentMethodInfo?.paymentMethodType}")
            // The spinner is shown before validation, so each early return below must clear it,
            // which reportPaymentError does.
            _progressVisible.value = true

            // A local var captured by the Google Pay callback. False means another step is in
            // charge of hiding the spinner and the final cleanup must leave it alone.
            var shouldHideProgressAfterProcess = true

            // Applies only to the credit card type, and a null card counts as invalid through "?:
            // false". Other types skip this check, and so does a null method info.
            if (
                PaymentMethodType.CREDIT_CARD == paymentMethodInfo?.paymentMethodType &&
                !(creditCard?.isValid() ?: false)
            ) {
                val actionType = if (isEditMode) {
                    PaymentMethodActionType.Modify
                } else {
                    PaymentMethodActionType.Add
                }
                logInvalidCreditCard(actionType, paymentMethodInfo)
                reportPaymentError(InvalidCreditCardError(), paymentMethodInfo)

                // Returning here, before the try, means the finally block does not run, so hiding
                // the spinner depends on the reportPaymentError call above.
                return@launch
            }

            // Runs after the card check, so an invalid card entered while offline is reported as
            // an invalid card.
            if (!ConnectivityUtils.isConnected(activity)) {
                val actionType = if (isEditMode) {
                    PaymentMethodActionType.Modify
                } else {
                    PaymentMethodActionType.Add
                }
                logNoConnectivity(actionType, paymentMethodInfo)
                reportPaymentError(NoConnectivityError(), paymentMethodInfo)

                return@launch
            }

            // The processing overlay is raised only if the keyboard is up at this moment.
            if (KeyboardVisibilityUtils.isKeyboardShown(activity)) {
                _processingVisible.value = true
            }

            try {
                val paymentMethodType = paymentMethodInfo?.paymentMethodType
                val paymentProviderType = paymentMethodInfo?.paymentProviderType

                // getClient can return null; then the let block is skipped, nothing is published,
                // and the finally block hides the spinner.
                paymentClientsContainer.getClient(
                    paymentMethodType,
                    paymentProviderType,
                    isWebPaymentClient
                )?.let { client ->
                    // Hide spinner for Google Pay once the payment session is created (before sheet shows)
                    val onPaymentSessionCreated = if (isGooglePay) {
                        {
                            logger.debug("Payment session created, hiding spinner before Google Pay bottom sheet")
                            _progressVisible.value = false
                            // Tells the finally block not to hide the spinner; for Google Pay
                            // adds, requestAddCreditCard shows and hides it around the API call.
                            shouldHideProgressAfterProcess = false
                            Unit
                        }
                    } else {
                        null
                    }

                    // The factory receives the repository and the 3DS use case; any exception it
                    // throws reaches the catch blocks below.
                    val paymentMethodForInit =
                        PaymentMethodForInitFactory.createPaymentMethodForInit(
                            activity = activity,
                            paymentClient = client,
                            is3DsEnabledUseCase = is3DsEnabledUseCase,
                            paymentMethodInfo = paymentMethodInfo,
                            creditCard = creditCard,
                            voucher = voucherCode,
                            paymentMethodId = paymentMethodToEdit?.id,
                            viewableCardDetails = viewableCardDetails,
                            isGenericPaymentMethod = paymentMethodInfo?.isGenericPaymentMethod,
                            sepaPaymentMethod = sepaPaymentMethod,
                            paymentRepository = paymentRepository,
                            onPaymentSessionCreated = onPaymentSessionCreated
                        )

                    // A null payload ends the let block without a save; only the finally block
                    // then runs.
                    dispatchPaymentSave(
                        isEditMode = isEditMode,
                        creditCard = creditCard,
                        paymentMethodToEdit = paymentMethodToEdit,
                        paymentMethodInfo = paymentMethodInfo,
                        paymentMethodForInit = paymentMethodForInit ?: return@let,
                        profileId = profileId,
                    )
                }
            } catch (e: WebPaymentException) {
                // Leaves the spinner as it is. This failure is published only through lastError,
                // and paymentError is not changed.
                shouldHideProgressAfterProcess = false

                logger.debug("${WebPaymentException::class.java} - ${e.error}")

                val actionType = if (isEditMode) {
                    PaymentMethodActionType.Modify
                } else {
                    PaymentMethodActionType.Add
                }
                logWebPaymentFailure(actionType, e, paymentMethodInfo)

                // Emitting to a MutableStateFlow does not suspend; this works like setting the
                // value.
                _lastError.emit(e)
            } catch (e: SkipPaymentForSignupException) {
                logger.debug("${SkipPaymentForSignupException::class.java} - user skip payment")

                // Sets paymentError directly instead of through reportPaymentError. The spinner is
                // then hidden by the finally block, unless the Google Pay callback already cleared
                // the flag.
                _paymentError.value = Pair(
                    PaymentMethodKey(
                        paymentMethodInfo?.paymentProviderType,
                        paymentMethodInfo?.paymentMethodType
                    ),
                    e
                )
            } catch (e: PaymentCancelFlowException) {
                // A cancelled flow is reported through paymentError like other failures, but it is
                // not sent to analytics.
                logger.debug("${PaymentCancelFlowException::class.java} - user cancelled payment flow")

                reportPaymentError(e, paymentMethodInfo)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the coroutine, for example when the view model is
                // cleared, is not reported as a failed save. It must stay before the Throwable
                // catch.
                throw e
            } catch (e: Throwable) {
                // Also receives any non-APIError thrown by the repository calls in the edit and
                // add paths, since those paths catch only APIError.
                logger.warning("Could not save payment method", e)

                val actionType = if (isEditMode) {
                    PaymentMethodActionType.Modify
                } else {
                    PaymentMethodActionType.Add
                }
                logGenericFailure(actionType, e, paymentMethodInfo)
                reportPaymentError(e, paymentMethodInfo)
            } finally {
                // Hide the progress if we do not have placed it yet
                hideProgressIfRequested(shouldHideProgressAfterProcess)
            }
        }
    }

    /**
     * Hides the spinner and publishes the error keyed by provider and method type, either of which
     * may be null when the method info is null.
     */
    private fun reportPaymentError(error: Throwable, paymentMethodInfo: PaymentMethodInfo?) {
        _progressVisible.value = false
        _paymentError.value =
            Pair(
                PaymentMethodKey(
                    paymentMethodInfo?.paymentProviderType,
                    paymentMethodInfo?.paymentMethodType
                ),
                error
            )
    }

    /**
     * Checks if Google Pay is being used
     */
    private fun isGooglePay(paymentMethodInfo: PaymentMethodInfo?): Boolean =
        paymentMethodInfo?.paymentMethodType == PaymentMethodType.GOOGLE_PAY

    /**
     * Chooses edit or add from isEditMode only. The card is passed on so that the legacy click
     * events can carry its details.
     */
    private suspend fun dispatchPaymentSave(
        isEditMode: Boolean,
        creditCard: CreditCard?,
        paymentMethodToEdit: PaymentMethodDetails?,
        paymentMethodInfo: PaymentMethodInfo?,
        paymentMethodForInit: PaymentMethodForInit,
        profileId: Long
    ) {
        if (isEditMode) {
            requestEditCreditCard(
                paymentMethodToEdit = paymentMethodToEdit,
                paymentMethodInfo = paymentMethodInfo,
                paymentMethodForInit = paymentMethodForInit,
                creditCard = creditCard
            )
        } else {
            requestAddCreditCard(
                profileId = profileId,
                paymentMethodInfo = paymentMethodInfo,
                paymentMethodForInit = paymentMethodForInit,
                creditCard = creditCard
            )
        }
    }

    /**
     * Lets the finally block in savePaymentMethodInfo hide the spinner unless a Google Pay or web
     * payment step has taken over.
     */
    private fun hideProgressIfRequested(shouldHideProgress: Boolean) {
        if (shouldHideProgress) {
            _progressVisible.value = false
        }
    }

    /**
     * Emits the legacy edit event first. If paymentMethodToEdit is null, no request is made and no
     * edit result or error is published.
     */
    private suspend fun requestEditCreditCard(
        paymentMethodToEdit: PaymentMethodDetails?,
        paymentMethodInfo: PaymentMethodInfo?,
        paymentMethodForInit: PaymentMethodForInit,
        creditCard: CreditCard?,
    ) {
        if (paymentMethodInfo != null && creditCard != null) {
            _creditCardEdit.emit(LegacyEditClickEvent(paymentMethodInfo, creditCard))
        }

        paymentMethodToEdit?.let { paymentMethodDetails ->
            try {
                // id!! throws if the id is null, and that exception, like any other non-APIError,
                // reaches the generic catch in savePaymentMethodInfo.
                val response = paymentRepository.editPaymentMethod(
                    paymentMethodId = paymentMethodDetails.id!!.toLong(),
                    paymentMethodForInit = paymentMethodForInit,
                )
                _paymentEdited.emit(
                    EditPaymentMethodResult(
                        response,
                        paymentMethodForInit,
                        paymentMethodInfo
                    )
                )
            } catch (apiError: APIError) {
                // Only APIError is handled here; it is sent to analytics as a Modify failure
                // before the error is published.
                logGenericFailure(PaymentMethodActionType.Modify, apiError, paymentMethodInfo)
                _paymentEditFailed.emit(
                    EditPaymentMethodError(
                        apiError,
                        PaymentMethodKey(
                            paymentMethodInfo?.paymentProviderType,
                            paymentMethodInfo?.paymentMethodType
                        )
                    )
                )
            }
        }
    }

    /**
     * Emits the legacy add event, sends the add request, and publishes the result or the error.
     * For Google Pay it also shows the spinner around the request and hides it afterwards.
     */
    private suspend fun requestAddCreditCard(
        profileId: Long,
        paymentMethodInfo: PaymentMethodInfo?,
        paymentMethodForInit: PaymentMethodForInit,
        creditCard: CreditCard?
    ) {
        if (paymentMethodInfo != null) {
            _selectedPaymentMethod.emit(
                LegacyAddClickEvent(
                    paymentMethodInfo,
                    isZipCodeEnforced = creditCard?.isBillingZipEnabled == true,
                    zipCodeString = creditCard?.zipCode?.toString() ?: ""
                )
            )
        }

        // Non-card methods send an empty string; when the payload has card details, their last
        // four digits are used.
        var lastFourDigits: String? = ""
        if (paymentMethodForInit.creditCardDetails != null) {
            lastFourDigits = paymentMethodForInit.creditCardDetails.viewableCardDetails.lastFourDigits
        }

        try {
            // Only show progress for Google Pay
            if (isGooglePay(paymentMethodInfo)) {
                logger.debug("Google Pay flow complete, showing progress for API call")
                _progressVisible.value = true
            }

            // A non-APIError from this call is not caught here; after this method's finally block
            // runs, it reaches the generic catch in savePaymentMethodInfo.
            val response = paymentRepository.addPaymentMethod(paymentMethodForInit, lastFourDigits!!, profileId)

            _creditCardAdded.emit(
                AddPaymentMethodResult(
                    response = response,
                    lastFour = lastFourDigits,
                    paymentMethodForInit = paymentMethodForInit,
                    paymentMethodInfo = paymentMethodInfo
                )
            )
        } catch (apiError: APIError) {
            logGenericFailure(PaymentMethodActionType.Add, apiError, paymentMethodInfo)

            val addError = AddPaymentMethodError(
                error = apiError,
                lastFour = lastFourDigits!!,
                paymentMethodForInit = paymentMethodForInit,
                paymentMethodInfo = paymentMethodInfo,
                paymentMethodIdentifier = PaymentMethodKey(
                    paymentMethodInfo?.paymentProviderType,
                    paymentMethodInfo?.paymentMethodType
                )
            )
            // Published twice on purpose: the StateFlow keeps the latest failure, and the channel
            // delivers each failure once for dialogs.
            _paymentAddFailure.emit(addError)
            _addPaymentErrors.send(addError)
        } finally {
            // Hide progress for Google Pay after API call completes (success or failure)
            if (isGooglePay(paymentMethodInfo)) {
                _progressVisible.value = false
            }
        }
    }

    /**
     * Sends a Billing event with the fixed reason "No connectivity", the method's server name, its
     * display name and its config id.
     */
    private fun logNoConnectivity(
        actionType: PaymentMethodActionType,
        paymentMethodInfo: PaymentMethodInfo?
    ) {
        val paymentMethodServerName = paymentMethodInfo?.paymentMethodType?.serverName
        riderAnalyticsTracker.track(
            BillingAnalyticsEvent(
                actionType = actionType,
                reason = "No connectivity",
                paymentMethod = paymentMethodServerName,
                paymentName = paymentMethodInfo?.name,
                configId = paymentMethodInfo?.configId,
            ),
        )
    }

    /**
     * Same event shape as logNoConnectivity, with the fixed reason "Invalid credit card".
     */
    private fun logInvalidCreditCard(
        actionType: PaymentMethodActionType,
        paymentMethodInfo: PaymentMethodInfo?
    ) {
        val paymentMethodServerName = paymentMethodInfo?.paymentMethodType?.serverName
        riderAnalyticsTracker.track(
            BillingAnalyticsEvent(
                actionType = actionType,
                reason = "Invalid credit card",
                paymentMethod = paymentMethodServerName,
                paymentName = paymentMethodInfo?.name,
                configId = paymentMethodInfo?.configId,
            ),
        )
    }

    private fun logWebPaymentFailure(
        actionType: PaymentMethodActionType,
        webPaymentException: WebPaymentException,
        paymentMethodInfo: PaymentMethodInfo?,
    ) {
        // Uses the exception's error field first and falls back to its message when that is null.
        val failureMessage = webPaymentException.error ?: webPaymentException.message
        val paymentMethodServerName = paymentMethodInfo?.paymentMethodType?.serverName
        riderAnalyticsTracker.track(
            BillingAnalyticsEvent(
                actionType = actionType,
                reason = failureMessage,
                paymentMethod = paymentMethodServerName,
                paymentName = paymentMethodInfo?.name,
                configId = paymentMethodInfo?.configId,
            ),
        )
    }

    private fun logGenericFailure(
        actionType: PaymentMethodActionType,
        error: Throwable,
        paymentMethodInfo: PaymentMethodInfo?,
    ) {
        // Falls back to toString when the message is null, so the reason is never null.
        val failureMessage = error.message ?: error.toString()
        val paymentMethodServerName = paymentMethodInfo?.paymentMethodType?.serverName
        riderAnalyticsTracker.track(
            BillingAnalyticsEvent(
                actionType = actionType,
                reason = failureMessage,
                paymentMethod = paymentMethodServerName,
                paymentName = paymentMethodInfo?.name,
                configId = paymentMethodInfo?.configId
            ),
        )
    }

}
