/*
 * Drives the OTP login request screen by keeping an OtpLoginScreenState in a MutableStateFlow and
 * exposing it to the UI as LiveData. requestSmsLogin sets loading, runs the use case inside
 * viewModelScope, and then either clears loading and hands the result to the listener or stores
 * the converted API error. clearError and hideLoading each change one field and leave the other as
 * it is.
 */
package via.rider.features.authentication.otp.ui

import android.content.Intent
import androidx.lifecycle.LiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import via.rider.activities.CountrySearchActivity
import via.rider.activities.RiderActivity
import via.rider.configurations.Country
import via.rider.features.authentication.otp.domain.RequestOtpLoginUseCase
import via.rider.frontend.entity.verification.VerificationType
import via.rider.infra.frontend.error.toApiError
import via.rider.infra.frontend.listeners.ResponseListener

@HiltViewModel
class OtpLoginViewModel @Inject constructor(
    private val requestOtpLoginUseCase: RequestOtpLoginUseCase,
) : ViewModel() {

    /**
     * The flow is the single holder of screen state, and each write replaces the whole value;
     * asLiveData collects it only while the LiveData has active observers.
     */
    private val mutableState = MutableStateFlow(OtpLoginScreenState())
    private val state = mutableState.asStateFlow()
    private val stateLiveData = state.asLiveData()

    fun clearError() {
        // copy keeps isLoading, so dismissing an error does not stop a running spinner.
        mutableState.value = mutableState.value.copy(error = null)
    }

    fun getStateLiveData(): LiveData<OtpLoginScreenState> = stateLiveData

    fun hideLoading() {
        // copy keeps the error as it is and switches off only the loading.
        mutableState.value = mutableState.value.copy(isLoading = false)
    }

    fun openCountrySearch(activity: RiderActivity, country: Country) {
        val intent = Intent(activity, CountrySearchActivity::class.java)
        intent.putExtra("original.country.extra", country)
        // The current country is passed as an extra, and the result comes back to the activity
        // under request code 2.
        activity.startActivityForResultWithAnimation(intent, 2)
    }

    /**
     * Returns the launched Job, which is cancelled when the ViewModel is cleared.
     */
    fun requestSmsLogin(
        fullPhoneNumber: String,
        phoneCode: String,
        verificationType: VerificationType,
        responseListener: ResponseListener<Unit>,
    ) = viewModelScope.launch {
        // A fresh state object instead of copy drops any earlier error as soon as a new request
        // starts.
        mutableState.value = OtpLoginScreenState(
            isLoading = true
        )

        requestOtpLoginUseCase.execute(
            fullPhoneNumber,
            phoneCode,
            verificationType
        ).onSuccess {
            mutableState.value = OtpLoginScreenState(
                isLoading = false
            )
            // The listener runs only on success; a failure only updates state.
            responseListener.onResponse(it)
        }.exceptionOrNull()?.let { exception ->
            mutableState.value = OtpLoginScreenState(
                isLoading = false,
                error = exception.toApiError()
            )
        }
    }
}
