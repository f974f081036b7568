package via.rider.account.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import via.rider.features.authentication.otp.domain.RequestOtpLoginUseCase
import via.rider.frontend.entity.verification.VerificationType
import via.rider.infra.frontend.error.toApiError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Editing the rider's account: checks a new phone number and sends it a verification code. */
@HiltViewModel
class EditAccountInfoViewModel @Inject constructor(
    private val requestOtpLoginUseCase: RequestOtpLoginUseCase
) : ViewModel() {
    private val viewState = MutableLiveData(AccountViewState())

    fun getViewState(): LiveData<AccountViewState> = viewState

    /** Whether [nationalNumber] is a valid number of the country with ISO code [iso]. */
    fun isPhoneNumberValid(nationalNumber: String?, iso: String?): Boolean {
        if (nationalNumber.isNullOrBlank()) return false
        val util = PhoneNumberUtil.getInstance()
        return try {
            util.isValidNumber(util.parse(nationalNumber, iso?.uppercase()))
        } catch (e: NumberParseException) {
            false
        }
    }

    fun requestVerificationCode(
        phone: String?,
        countryCode: String?,
        verificationType: VerificationType,
        responseListener: ResponseListener<Unit>,
        errorListener: ErrorListener
    ) = viewModelScope.launch {
        viewState.value = AccountViewState(isLoading = true)
        val result = requestOtpLoginUseCase.execute(phone, countryCode, verificationType)
        viewState.value = AccountViewState()
        result.onSuccess { responseListener.onResponse(it) }.onFailure { errorListener.onErrorResponse(it.toApiError()) }
    }
}
