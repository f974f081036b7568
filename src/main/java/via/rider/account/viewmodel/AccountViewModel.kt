package via.rider.account.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import via.rider.account.use_case.LogOutUseCase

/** Logs the rider out from a screen, outliving the screen's own coroutines. */
class AccountViewModel : ViewModel() {
    fun logout(navigateToMainScreen: Boolean, shouldSendLogoutRequest: Boolean) {
        viewModelScope.launch { LogOutUseCase.create().execute(navigateToMainScreen, shouldSendLogoutRequest) }
    }
}
