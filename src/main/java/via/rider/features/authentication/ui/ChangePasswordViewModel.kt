/*
 * Runs a password change on the view-model scope and exposes three state flows for the dialog to
 * observe. A loading flag wraps the repository call, and then either the server's message or the
 * error, mapped to an APIError, is set. Dismissing the dialog clears both results and leaves the
 * loading flag as it is.
 */
package via.rider.features.authentication.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import via.rider.features.authentication.data.AuthenticationRepository
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.error.toApiError

/** Changing the rider's password: loading, then the server's confirmation message or the error, until a dialog is dismissed. */
@HiltViewModel
class ChangePasswordViewModel @Inject constructor(
    private val authenticationRepository: AuthenticationRepository
) : ViewModel() {
    private val loading = MutableStateFlow(false)
    private val errorState = MutableStateFlow<APIError?>(null)
    private val message = MutableStateFlow<String?>(null)

    val isLoading: StateFlow<Boolean> = loading
    val error: StateFlow<APIError?> = errorState
    val passwordChangedMessage: StateFlow<String?> = message

    /**
     * A success without a message sets an empty string rather than null, so observers can still
     * tell it apart from the idle state.
     */
    fun changePassword(currentPassword: String, newPassword: String) = viewModelScope.launch {
        loading.value = true
        authenticationRepository.changePassword(currentPassword, newPassword)
            .onSuccess { message.value = it.message.orEmpty() }
            .onFailure { errorState.value = it.toApiError() }
        loading.value = false
    }

    fun onDialogDismissed() {
        errorState.value = null
        message.value = null
    }
}
