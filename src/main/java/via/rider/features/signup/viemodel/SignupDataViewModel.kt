/*
 * Runs the OTP request and the create-account request in viewModelScope, so they are cancelled
 * when the view model is cleared. Both requests follow the same order: set loading, await the use
 * case, reset the state, then hand the result to the listener.
 */
package via.rider.features.signup.viemodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import via.rider.features.authentication.otp.domain.RequestOtpLoginUseCase
import via.rider.features.authentication.signup.data.network.model.CreateAccountResponse
import via.rider.features.authentication.signup.domain.CreateAccountUseCase
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.rider.RiderInfo
import via.rider.frontend.entity.verification.VerificationType
import via.rider.frontend.response.CheckNewAccountValidResponse
import via.rider.infra.frontend.error.toApiError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * What the sign-up screen keeps across configuration changes: the server's check of the new account, the rider's
 * consent answers, and the phone-verification and account-creation requests with their loading state.
 */
@HiltViewModel
class SignupDataViewModel @Inject constructor(
    private val requestOtpLoginUseCase: RequestOtpLoginUseCase,
    private val createAccountUseCase: CreateAccountUseCase
) : ViewModel() {
    /**
     * Starts as not loading. Each request swaps in a loading state and then a fresh default one,
     * so observers see one loading pulse per request.
     */
    private val signupState = MutableLiveData(SignupState())
    /**
     * Plain fields rather than LiveData, so nothing is notified when they change; callers read
     * them through the getters.
     */
    private var checkNewAccountValidResponse: CheckNewAccountValidResponse? = null
    private var consentResults: HashMap<String, Any?>? = null

    fun getSignupState(): LiveData<SignupState> = signupState

    fun getCheckNewAccountValidResponse(): CheckNewAccountValidResponse? = checkNewAccountValidResponse

    fun setCheckNewAccountValidResponse(response: CheckNewAccountValidResponse?) {
        checkNewAccountValidResponse = response
    }

    /** The consent types the rider answered on the consent screen, with each answer. */
    fun getConsentTypes(): HashMap<String, Any?>? = consentResults

    fun setConsentResults(results: HashMap<String, Any?>?) {
        consentResults = results
    }

    /**
     * Returns the launched Job. Cancelling it while the request is suspended skips both the reset
     * and the listeners.
     */
    fun sendVerificationCode(
        phone: String?,
        phoneCode: String?,
        verificationType: VerificationType,
        responseListener: ResponseListener<Unit>,
        errorListener: ErrorListener
    ) = viewModelScope.launch {
        // Setting value needs the main thread, and viewModelScope runs on the main dispatcher.
        signupState.value = SignupState(isLoading = true)
        val result = requestOtpLoginUseCase.execute(phone, phoneCode, verificationType)
        // The state resets before the listener runs. A listener that starts another request can
        // set loading again without this reset overwriting it.
        signupState.value = SignupState()
        // Failures are mapped to the API error type the listener takes.
        result.onSuccess { responseListener.onResponse(it) }.onFailure { errorListener.onErrorResponse(it.toApiError()) }
    }

    /**
     * Unlike sendVerificationCode, location must be non-null here.
     */
    fun createAccount(
        riderInfo: RiderInfo,
        location: ViaLatLng,
        responseListener: ResponseListener<CreateAccountResponse>,
        errorListener: ErrorListener
    ) = viewModelScope.launch {
        // Both requests share one state, so if they overlap, the first to finish clears loading
        // while the other is still running.
        signupState.value = SignupState(isLoading = true)
        val result = createAccountUseCase.execute(riderInfo, location)
        signupState.value = SignupState()
        result.onSuccess { responseListener.onResponse(it) }.onFailure { errorListener.onErrorResponse(it.toApiError()) }
    }
}
