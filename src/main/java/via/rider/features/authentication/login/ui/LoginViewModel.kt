/*
 * Backs the email and password login screen and publishes LoginScreenState through the LiveData
 * from getState. login launches a coroutine in viewModelScope that posts the credentials and
 * stores the returned tokens. The screen observes the state and calls clearError once it has shown
 * an error. It learns of success only through the listener passed to login.
 */
package via.rider.features.authentication.login.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import via.rider.features.authentication.jwt.domain.JwtRepository
import via.rider.features.authentication.login.data.network.LoginApi
import via.rider.features.authentication.login.data.network.model.LoginRequestBody
import via.rider.features.authentication.login.data.network.model.LoginResponse
import via.rider.features.city.CityManager
import via.rider.infra.frontend.error.toApiError
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.util.ClientUtil

/** Email and password login: the request, its loading state and its error until the screen clears it. */
@HiltViewModel
internal class LoginViewModel @Inject constructor(
    retrofit: Retrofit,
    private val cityManager: CityManager,
    private val clientUtil: ClientUtil,
    private val jwtRepository: JwtRepository
) : ViewModel() {
    /**
     * Built once per view model from the injected Retrofit instance.
     */
    private val loginApi = retrofit.create(LoginApi::class.java)
    private val state = MutableLiveData(LoginScreenState())

    fun getState(): LiveData<LoginScreenState> = state

    fun clearError() {
        // Copies the current state so only the error is dropped. A null value falls back to a
        // fresh default state.
        state.value = (state.value ?: LoginScreenState()).copy(error = null)
    }

    /** The listener gets the response after the rider's tokens are stored; a failure only sets the error. */
    fun login(email: String, password: String, responseListener: ResponseListener<LoginResponse>) = viewModelScope.launch {
        // The whole state is replaced, so starting a login also clears any earlier error.
        state.value = LoginScreenState(isLoading = true)
        runCatching {
            // Tokens are saved inside runCatching, so a failure while saving them is reported as a
            // login error and the listener is not called.
            loginApi.login(LoginRequestBody(email, password, cityManager.cityId, clientUtil.details))
                .also { jwtRepository.saveRiderTokens(it.riderTokens) }
        }.onSuccess {
            // The state is reset before the listener runs, so loading has already ended by the
            // time the listener is called.
            state.value = LoginScreenState()
            responseListener.onResponse(it)
        }.onFailure {
            // The error replaces the loading state and stays until clearError is called.
            state.value = LoginScreenState(error = it.toApiError())
        }
    }
}
