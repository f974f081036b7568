/*
 * Turns a rider's chosen payment method into a payment-init object during signup, loads the
 * methods the rider can add, and creates the account. createPaymentMethodForSignup first checks
 * connectivity, then asks the clients container for a client and hands it to
 * PaymentMethodForInitFactory, sending the result back through a callback. Its outcomes are spread
 * over several StateFlows, which the screen collects through the getters. Analytics events are
 * tracked for every failure except a cancelled flow, a skipped payment or a missing client.
 * createAccount runs separately and reports through the listeners it is given.
 */
package via.rider.features.signup.viemodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.activities.BasePaymentActivity
import via.rider.analytics.enums.PaymentMethodActionType
import via.rider.analytics.legacy.LegacyAnalyticsEvent
import via.rider.analytics.logs.billing.BillingAnalyticsEvent
import via.rider.components.payment.creditcard.CreditCard
import via.rider.features.authentication.signup.data.network.model.CreateAccountResponse
import via.rider.features.authentication.signup.domain.CreateAccountUseCase
import via.rider.features.payments.errors.NoConnectivityError
import via.rider.features.payments.errors.PaymentCancelFlowException
import via.rider.features.payments.errors.SkipPaymentForSignupException
import via.rider.features.payments.errors.WebPaymentException
import via.rider.features.payments.mapper.PaymentMethodForInitFactory
import via.rider.features.payments.providers.PaymentClientsContainer
import via.rider.features.payments.repository.PaymentRepository
import via.rider.features.payments.usecase.GetAvailablePaymentMethodsToAddUseCase
import via.rider.features.payments.usecase.ThreeDsRequirementUseCase
import via.rider.features.signup.LogPaymentError
import via.rider.frontend.entity.creditcard.ViewableCardDetails
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.payment.PaymentMethodForInit
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.frontend.entity.person.PersonName
import via.rider.frontend.entity.rider.RiderInfo
import via.rider.infra.frontend.error.toApiError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ConnectivityUtils
import via.rider.model.AccountInfoParcel
import via.rider.model.payments.SepaPaymentMethod

@HiltViewModel
class AddPaymentMethodOnSignupViewModel @Inject constructor(
    private val is3DsEnabledUseCase: ThreeDsRequirementUseCase,
    private val paymentRepository: PaymentRepository,
    private val getAvailablePaymentMethodsToAdd: GetAvailablePaymentMethodsToAddUseCase,
    private val createAccountUseCase: CreateAccountUseCase,
    private val riderAnalyticsTracker: AnalyticsTracker
) : ViewModel() {

    /**
     * Starts false, becomes true once the connectivity check passes and goes back to false after a
     * generic failure. Because it is a StateFlow, a second successful check re-emits the same true
     * value and collectors are not notified again.
     */
    private val isConnected = MutableStateFlow(false)
    /**
     * Null means not yet loaded, as distinct from an empty list of methods.
     */
    private val paymentMethods = MutableStateFlow<List<PaymentMethodInfo>?>(null)
    /**
     * Shared by the signup flow and by loadAvailablePaymentMethods, so a collector cannot tell
     * from this flow alone which call failed.
     */
    private val errors = MutableStateFlow<Throwable?>(null)
    /**
     * Receives only WebPaymentException, which never reaches errors or paymentFailures.
     */
    private val webPaymentErrors = MutableStateFlow<Throwable?>(null)
    /**
     * Set only for failures that are not PaymentCancelFlowException. It carries
     * canSkipBillingOnWeb and the method info so the collector can log the error with its context.
     */
    private val paymentFailures = MutableStateFlow<LogPaymentError?>(null)

    /**
     * Results arrive in two ways: a successful or skipped payment comes through
     * onPaymentMethodForInitCreated (null means skipped), while failures go only to the
     * StateFlows. If no client matches, the coroutine ends without calling the callback and
     * without emitting anything.
     */
    fun createPaymentMethodForSignup(
        activity: FragmentActivity,
        paymentClientsContainer: PaymentClientsContainer,
        accountInfoParcel: AccountInfoParcel,
        voucherCode: String?,
        paymentMethodInfo: PaymentMethodInfo?,
        creditCard: CreditCard?,
        sepaPaymentMethod: SepaPaymentMethod?,
        canSkipBillingOnWeb: Boolean,
        onPaymentMethodForInitCreated: (PaymentMethodForInit?) -> Unit,
        isWebPaymentClient: Boolean
    ) {
        viewModelScope.launch {
            // When offline, the attempt is tracked and reported as NoConnectivityError, and no
            // payment client is touched.
            if (!ConnectivityUtils.isConnected(activity)) {
                val event = BillingAnalyticsEvent(
                    actionType = PaymentMethodActionType.Add,
                    reason = "No connectivity",
                    paymentMethod = paymentMethodInfo?.paymentMethodType?.serverName,
                    paymentName = paymentMethodInfo?.name,
                    configId = paymentMethodInfo?.configId
                )
                riderAnalyticsTracker.track(event)
                errors.emit(NoConnectivityError())
                return@launch
            } else {
                isConnected.emit(true)
                riderAnalyticsTracker.track(LegacyAnalyticsEvent("Credit card is valid."))
            }
            // Card details are only built for card payments, and the factory receives null
            // otherwise.
            val viewableCardDetails = creditCard?.let {
                createViewableCardDetails(accountInfoParcel, it)
            }

            try {
                // A null client ends the attempt quietly, so the UI gets neither a callback nor an
                // error.
                val paymentClient = paymentClientsContainer
                    .getClient(
                        paymentMethodInfo?.paymentMethodType,
                        paymentMethodInfo?.paymentProviderType,
                        isWebPaymentClient
                    )
                    ?: return@launch

                val paymentMethodForInit = PaymentMethodForInitFactory.createPaymentMethodForInit(
                    activity = activity,
                    paymentClient = paymentClient,
                    is3DsEnabledUseCase = is3DsEnabledUseCase,
                    paymentMethodInfo = paymentMethodInfo,
                    creditCard = creditCard,
                    voucher = voucherCode,
                    viewableCardDetails = viewableCardDetails,
                    isGenericPaymentMethod = paymentMethodInfo?.isGenericPaymentMethod,
                    sepaPaymentMethod = sepaPaymentMethod,
                    paymentRepository = paymentRepository,
                    canSkipBillingOnWeb = canSkipBillingOnWeb
                )
                onPaymentMethodForInitCreated(paymentMethodForInit)
            } catch (e: SkipPaymentForSignupException) {
                logger.debug("${SkipPaymentForSignupException::class.java} - user skip payment for signup")
                onPaymentMethodForInitCreated(null)
            } catch (e: WebPaymentException) {
                // The analytics reason falls back to e.toString() when the exception carries no
                // error text.
                val error = e.error
                logger.debug("${WebPaymentException::class.java} - $error")
                val event = BillingAnalyticsEvent(
                    actionType = PaymentMethodActionType.Add,
                    reason = error ?: e.toString(),
                    paymentMethod = paymentMethodInfo?.paymentMethodType?.serverName,
                    paymentName = paymentMethodInfo?.name,
                    configId = paymentMethodInfo?.configId
                )
                riderAnalyticsTracker.track(event)
                webPaymentErrors.emit(e)
            } catch (e: Throwable) {
                // The catch-all also catches CancellationException. ensureActive rethrows it when
                // the scope was cancelled, so a cleared ViewModel does not report cancellation as
                // a payment error.
                ensureActive()
                // A cancelled flow is not tracked and not logged as a failure, but it still
                // reaches errors and resets isConnected below.
                if (e !is PaymentCancelFlowException) {
                    val event = BillingAnalyticsEvent(
                        actionType = PaymentMethodActionType.Add,
                        reason = e.message ?: e.toString(),
                        paymentMethod = paymentMethodInfo?.paymentMethodType?.serverName,
                        paymentName = paymentMethodInfo?.name,
                        configId = paymentMethodInfo?.configId
                    )
                    riderAnalyticsTracker.track(event)
                    paymentFailures.emit(LogPaymentError(canSkipBillingOnWeb, paymentMethodInfo, e))
                }
                errors.emit(e)
                isConnected.emit(false)
            }
        }
    }

    /**
     * Each getter exposes a read-only view of the matching mutable flow, so only this class can
     * write to it.
     */
    fun getPaymentMethods(): StateFlow<List<PaymentMethodInfo>?> = paymentMethods

    fun getErrors(): StateFlow<Throwable?> = errors

    fun getPaymentFailures(): StateFlow<LogPaymentError?> = paymentFailures

    fun getIsConnected(): StateFlow<Boolean> = isConnected

    fun getWebPaymentErrors(): StateFlow<Throwable?> = webPaymentErrors

    fun loadAvailablePaymentMethods(
        activity: BasePaymentActivity,
        paymentClientsContainer: PaymentClientsContainer
    ) {
        viewModelScope.launch {
            // Assigning the value replaces the whole list. The flow stays null until the first
            // load completes; a failed load is published to errors.
            runCatching { getAvailablePaymentMethodsToAdd.execute(activity, paymentClientsContainer) }
                .onSuccess { paymentMethods.value = it }.onFailure { errors.emit(it) }
        }
    }

    /**
     * The Job is returned so the caller can cancel the request. The listeners are called inside
     * viewModelScope, so nothing is delivered after the ViewModel is cleared.
     */
    fun createAccount(
        riderInfo: RiderInfo,
        location: ViaLatLng?,
        responseListener: ResponseListener<CreateAccountResponse>,
        errorListener: ErrorListener
    ): Job = viewModelScope.launch {
        createAccountUseCase.execute(riderInfo, location)
            .onSuccess { response -> responseListener.onResponse(response) }
            .onFailure { throwable ->
                val apiError = throwable.toApiError()
                errorListener.onErrorResponse(apiError)
            }
    }

    /**
     * The name comes from the signup form with no middle name, and the digits and expiry date come
     * from the card. The card is marked as neither default nor corporate-only.
     */
    private fun createViewableCardDetails(
        accountInfoParcel: AccountInfoParcel,
        creditCard: CreditCard
    ): ViewableCardDetails =
        ViewableCardDetails(
            name = PersonName(
                accountInfoParcel.firstName,
                accountInfoParcel.lastName,
                null
            ),
            lastFourDigits = creditCard.lastFourDigits,
            expirationDate = creditCard.expirationDate.formattedText,
            isDefault = false,
            isCorporateOnly = false
        )

    companion object {
        // A single logger is shared by all instances of this ViewModel.
        private val logger: ViaLogger =
            ViaLogger.getLogger(AddPaymentMethodOnSignupViewModel::class.java)
    }
}
