/*
 * Hilt view model behind the OTP verification screen: it asks for a new code, checks an entered
 * code and creates an account, each in a viewModelScope coroutine whose use case returns a Result.
 * Loading and error state goes through one MutableStateFlow, which the UI sees as LiveData.
 * Successful responses go straight to the caller's ResponseListener. Screen inputs such as phone
 * details, billing type and verification flow are read from SavedStateHandle, and the last chosen
 * verification type and the triggeredByRider flag are kept in fields so that later
 * trackVerification events report them.
 */
package via.rider.features.authentication.otp.ui

import androidx.lifecycle.LiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.legacy.LegacyAnalyticsEvent
import via.rider.analytics.logs.authentication.OtpVerificationAnalyticsEvent
import via.rider.analytics.logs.billing.AddPaymentCardAnalyticsEvent
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.authentication.otp.data.network.model.CheckVerificationResponse
import via.rider.features.authentication.otp.domain.RequestOtpLoginUseCase
import via.rider.features.authentication.otp.domain.VerifyOtpLoginUseCase
import via.rider.features.authentication.signup.data.network.model.CreateAccountResponse
import via.rider.features.authentication.signup.domain.CreateAccountUseCase
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.payment.BillingType
import via.rider.frontend.entity.payment.PaymentMethodForInit
import via.rider.frontend.entity.person.PhoneDetails
import via.rider.frontend.entity.rider.RiderInfo
import via.rider.frontend.entity.rider.RiderProfile
import via.rider.frontend.entity.rider.configurations.SignUpConfigurations
import via.rider.frontend.entity.verification.VerificationType
import via.rider.infra.frontend.error.toApiError
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.utils.ObjectUtils
import via.rider.model.PhoneVerificationFlow
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint
import via.analytics.tracker.base.AnalyticsTracker

/**
 * Hilt supplies the SavedStateHandle, which holds the arguments the launching screen passed in and
 * which every getter below reads.
 */
@HiltViewModel
class OtpLoginVerifyViewModel @Inject constructor(
    private val requestOtpLoginUseCase: RequestOtpLoginUseCase,
    private val verifyOtpLoginUseCase: VerifyOtpLoginUseCase,
    private val createAccountUseCase: CreateAccountUseCase,
    private val savedStateHandle: SavedStateHandle,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
    private val riderAnalyticsTracker: AnalyticsTracker

) : ViewModel() {

    /**
     * The single mutable state. Starting a request replaces it whole, which also drops an earlier
     * error, while success paths copy it to clear only isLoading.
     */
    private val uiState = MutableStateFlow(OtpLoginVerifyScreenState())
    private val uiStateFlow: StateFlow<OtpLoginVerifyScreenState> = uiState.asStateFlow()
    /**
     * asLiveData collects the flow only while the LiveData has active observers.
     */
    private val uiStateLiveData: LiveData<OtpLoginVerifyScreenState> = uiStateFlow.asLiveData()
    /**
     * False unless the launching screen passed the flag. It becomes true after a successful
     * resend, so later verification events record that the rider asked for the code.
     */
    private var triggeredByRider: Boolean =
        savedStateHandle[EXTRA_TRIGGERED_BY_RIDER_ACTION] ?: false

    /**
     * SMS until requestNewVerification stores the rider's choice; it is read only by
     * trackVerification.
     */
    private var verificationType: VerificationType = VerificationType.SMS

    /**
     * Recomputed on every read, so it follows the current configuration; resolveOrElse is given
     * false as its fallback value.
     */
    private val loginType: String
        get() = if (ObjectUtils.resolveOrElse({ isOtpSignUpEnabled() }, false)!!) {
            "otp"
        } else {
            "email_password"
        }
    private fun isOtpSignUpEnabled(): Boolean {
        val signUpConfigurations: SignUpConfigurations? =
            LocalRiderConfigurationRepositoryEntrypoint.get().signUpConfigurations
        // Gives true only when signUpType equals VALUE_OTP_SIGN_UP_FLOW exactly; any other value
        // gives false.
        return signUpConfigurations!!.signUpType == VALUE_OTP_SIGN_UP_FLOW
    }

    fun getUiStateLiveData(): LiveData<OtpLoginVerifyScreenState> {
        return uiStateLiveData
    }

    /**
     * The keys are the extra names used by the activities; a value stored under any other string
     * makes these getters return null.
     */
    fun getUpdatedRiderProfile() =
        savedStateHandle.get<RiderProfile>("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO")

    fun getVerificationFlow() =
        savedStateHandle.get<PhoneVerificationFlow>("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW")

    /**
     * Both checks return false when no flow was passed, since null matches neither constant.
     */
    fun isCreateProfileFlow() = getVerificationFlow() == PhoneVerificationFlow.CREATE_PROFILE

    fun isEditProfileFlow() = getVerificationFlow() == PhoneVerificationFlow.EDIT_PROFILE

    fun trackBillingFailure(
        isSkipBilling: Boolean,
        voucherCode: String,
        isCommuterBenefit: Boolean,
        status: String,
        paymentMethod: PaymentMethodForInit,
        ppResult: String,
        failSource: String,
        errorMessage: String,
        isWebPM: Boolean
    ) {
        // isPostpay is true only when card details carry a non-empty billing zip; otherwise it
        // falls back to false.
        val creditCardDetails = paymentMethod.creditCardDetails
        riderAnalyticsTracker.track(
            AddPaymentCardAnalyticsEvent(
                isSkipBilling = isSkipBilling,
                isCommuterBenefit = isCommuterBenefit,
                status = status,
                ppResult = ppResult,
                failSource = failSource,
                errorMessage = errorMessage,
                failSourceException = "",
                voucherCode = voucherCode,
                attemptSource = "signup",
                couponUses = null,
                rewardUses = null,
                isForceUpgrade = false,
                triggeredFrom = AccessFromScreenEnum.Billing,
                attemptSourceRevamp = isWebPM,
                isPostpay = creditCardDetails?.viewableCardDetails?.billingZip?.isNotEmpty()
                    ?: false,
                postPayZipType = creditCardDetails?.viewableCardDetails?.billingZip.toString()
            )
        )
    }

    fun getBillingType(): BillingType? {
        return savedStateHandle["via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE"]
    }

    fun getPhoneDetails(): PhoneDetails? {
        return savedStateHandle["via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO"]
    }

    fun getRiderInfoForInit(): RiderInfo? {
        return savedStateHandle["via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT"]
    }

    fun requestNewVerification(
        verificationType: VerificationType,
        responseListener: ResponseListener<Unit>
    ) = viewModelScope.launch {
        // The type is stored before the phone check, so trackVerification reports the newest
        // choice even when no request is sent.
        this@OtpLoginVerifyViewModel.verificationType = verificationType
        // Without phone details the coroutine ends here, leaving state as it is and never calling
        // the listener.
        val phoneDetails = getPhoneDetails() ?: return@launch
        // Show loading indicator
        uiState.value = OtpLoginVerifyScreenState(isLoading = true)
        requestOtpLoginUseCase.execute(
            mobileNumber = phoneDetails.e164Format,
            countryCode = phoneDetails.countryPhoneCode,
            verificationType = verificationType
        ).onSuccess { response ->
            triggeredByRider = true
            // The state is updated before the listener runs, so the UI has left loading when the
            // response is handled.
            uiState.value = uiState.value.copy(isLoading = false)
            responseListener.onResponse(response)
        }
            .onFailure {
                // Failure replaces the state with one holding only the converted API error, which
                // also ends loading. The listener is not called, so the UI learns of the failure
                // only through LiveData.
                uiState.value = OtpLoginVerifyScreenState(error = it.toApiError())
            }
    }

    fun trackVerification(isSuccessful: Boolean, code: String, isAuthenticated: Boolean) {
        // shouldTrack takes the caller's isAuthenticated, while isUserAuthenticated is read fresh
        // from the use case at the time of the call.
        riderAnalyticsTracker.track(
            OtpVerificationAnalyticsEvent(
                isSuccessful = isSuccessful,
                triggeredByRider = triggeredByRider,
                verificationFlow = getVerificationFlow(),
                enteredCode = code,
                loginType = loginType,
                verificationType = verificationType,
                shouldTrack = isAuthenticated,
                isUserAuthenticated = isUserAuthenticatedUseCase.execute()
            )
        )
    }

    fun verifySmsLogin(
        code: String,
        responseListener: ResponseListener<CheckVerificationResponse>
    ) = viewModelScope.launch {
        // As in requestNewVerification, a missing phone number ends the call silently with no
        // state change.
        val phoneDetails = getPhoneDetails() ?: return@launch
        // Show loading indicator
        uiState.value = OtpLoginVerifyScreenState(isLoading = true)
        // Only failures are tracked here, with isAuthenticated false; on success the caller
        // decides what to track.
        verifyOtpLoginUseCase.execute(phoneDetails, code)
            .onSuccess { response ->
                uiState.value = uiState.value.copy(isLoading = false)
                responseListener.onResponse(response)
            }
            .onFailure {
                trackVerification(false, code, false)
                uiState.value = OtpLoginVerifyScreenState(error = it.toApiError())
            }
    }

    fun resetUiState() {
        // Clears only the error and keeps isLoading, so the UI can dismiss an error without it
        // being delivered again by the LiveData.
        uiState.value = uiState.value.copy(error = null)
    }

    fun createAccount(
        riderInfo: RiderInfo,
        location: ViaLatLng,
        isSkipBilling: Boolean,
        isWebPM: Boolean,
        responseListener: ResponseListener<CreateAccountResponse>
    ) = viewModelScope.launch {
        // No loading state is set before this call, yet failure still writes isLoading false along
        // with the error.
        createAccountUseCase.execute(riderInfo, location)
            .onSuccess { response ->
                responseListener.onResponse(response)
            }.onFailure {
                // Billing failure is tracked only when init rider info with a payment method was
                // passed. It records status "Success", ppResult "onError" and failSource "server",
                // with the voucher defaulting to an empty string and commuter benefit to false.
                getRiderInfoForInit()?.let { riderInfoForInit ->
                    riderInfoForInit.paymentMethodForInit?.let { paymentDetails ->
                        trackBillingFailure(
                            isSkipBilling = isSkipBilling,
                            voucherCode = paymentDetails.voucherCode ?: "",
                            isCommuterBenefit = paymentDetails.creditCardDetails?.viewableCardDetails?.isCommuterBenefit
                                ?: false,
                            status = "Success",
                            paymentDetails,
                            ppResult = "onError",
                            failSource = "server",
                            errorMessage = it.toApiError().message ?: "",
                            isWebPM
                        )
                    }
                }
                // The legacy "Sign up failed" event is sent on every failure, whether or not
                // billing was tracked, and carries the throwable's own message rather than the API
                // error.
                riderAnalyticsTracker.track(
                    LegacyAnalyticsEvent(
                        "Sign up failed", null,
                        mapOf("error" to it.message)
                    )
                )
                // copy keeps the other state fields and sets the converted API error for the UI to
                // show.
                uiState.value = uiState.value.copy(isLoading = false, error = it.toApiError())
            }
    }

    companion object {
        /**
         * Key under which the launching screen passes the flag that triggeredByRider starts from.
         */
        const val EXTRA_TRIGGERED_BY_RIDER_ACTION = "triggered_by_rider"
        /**
         * Compared with the configured signUpType to choose the "otp" login type.
         */
        const val VALUE_OTP_SIGN_UP_FLOW = "otp"
    }
}
