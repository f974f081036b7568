package via.rider.features.splash.usecase

import javax.inject.Inject

import android.app.Activity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import via.rider.features.splash.ui.ExitPoint
import via.rider.features.splash.ui.GetStartedActivity
import via.rider.features.splash.ui.SplashState
import via.rider.features.splash.ui.SplashViewModel
import via.rider.features.splash.ui.isDataReady
import via.rider.util.login.LoginUtil

/**
 * Fetches the splash data again when the last run failed, then waits for it. onReady gets the
 * activity once the data is ready; a failed run only hides the loading.
 */
class WaitForSplashToCompleteUseCase @Inject constructor() {
    fun execute(
        activity: GetStartedActivity,
        splashViewModel: SplashViewModel,
        onLoadingLoginScreen: LoginUtil.OnLoginLoadingListener,
        onReady: (Activity) -> Unit,
    ) {
        if (failure(splashViewModel.splashState.value) != null) splashViewModel.resetSplashEvent(null)
        activity.lifecycleScope.launch {
            val state = splashViewModel.splashState.first { it.isDataReady() || failure(it) != null }
            if (state.isDataReady()) onReady(activity) else onLoadingLoginScreen.showLoading(false)
        }
    }

    private fun failure(state: SplashState): Exception? =
        ((state as? SplashState.SplashStateComplete)?.exitPoint as? ExitPoint.ExitPointLoginScreen)?.exception
}
