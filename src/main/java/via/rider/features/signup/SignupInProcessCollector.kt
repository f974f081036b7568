/*
 * Turns each Boolean from a flow into screen state for the signup activity. It shows the loader,
 * disables saving and hides the keyboard while true.
 */
package via.rider.features.signup

import kotlinx.coroutines.flow.FlowCollector
import via.rider.infra.utils.KeyboardUtils

internal class SignupInProcessCollector(private val activity: AddPaymentMethodOnSignupActivityKt) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        onSignupInProcessChanged(value)
    }

    private fun onSignupInProcessChanged(inProcess: Boolean) {
        activity.setLoadingVisible(inProcess)
        // Every emission, true or false, clears the submitting flag.
        activity.isSubmitting = false
        activity.paymentMethodsView.setSaveButtonClickable(!inProcess)
        
        if (inProcess) {
            KeyboardUtils.hideKeyboard(activity)
        }
    }
}
