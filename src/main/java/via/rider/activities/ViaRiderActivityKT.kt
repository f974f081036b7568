/*
 * Extension functions that connect RiderActivity to its dialog, force-update and logout streams
 * and show connection-error dialogs. The dialog and force-update listeners run only while the
 * activity is at least STARTED and restart each time it starts again, while the logout listener
 * stays active for the whole lifecycleScope.
 */
package via.rider.activities

import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import hinwech.neumunster.R
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import via.rider.account.use_case.LogoutExecutionStatus
import via.rider.features.dialog.models.DialogModel2
import via.rider.infra.utils.ConnectivityUtils
import via.rider.util.DialogUtils

fun RiderActivity.listenToDialogManager() {
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Null events are skipped, and each model is shown with this activity as the host.
            dialogManager.dialogEvents.filterNotNull().collect { model ->
                RiderActivity.logger.debug("Dialog Model received from DialogManager flow: $model")
                dialogManager.showDialog(this@listenToDialogManager, model)
            }
        }
    }
}

fun RiderActivity.listenToForceUpdate() {
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Cancelled when the activity stops and called again on every return to STARTED.
            forceUpdateUseCase.execute(dialogManager = dialogManager)
        }
    }
}

fun RiderActivity.listenToLogoutFlow() {
    lifecycleScope.launch {
        // Not gated on STARTED, so statuses are still handled while the activity is stopped, until
        // the scope is cancelled.
        accountDataSource.statuses().collect {
            // Sign-out is attempted for every status, not only navigation, and only when a
            // connection is present.
            if (ConnectivityUtils.isConnected(this@listenToLogoutFlow)) googleSignInViewModel.signOut2(this@listenToLogoutFlow, null)
            when (it) {
                LogoutExecutionStatus.NavigateToMainScreen -> {
                    // Relaunches the app's own entry activity so the user lands on the main
                    // screen.
                    val mStartActivity = packageManager?.getLaunchIntentForPackage(packageName)?.apply {
                        //Очищает таск и запускает главное активити
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    startActivity(mStartActivity)
                }
                else -> {

                }
            }
        }
    }
}

fun RiderActivity.showNoInternetDialog() {
    dialogManager.enqueueDialog(
        DialogModel2(
            dialogTag = "no_internet_connection",
            title = baseContext.getString(R.string.noInternetConnectionTitle),
            message = baseContext.getString(R.string.no_connection_error),
            primaryButtonText = baseContext.getString(R.string.ok),
            primaryButtonClick = { },
        )
    )
}

fun RiderActivity.showConnectionError() = DialogUtils.showConnectionError(this)
