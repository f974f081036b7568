/*
 * Hooks the signup payment screen up to its view model. In onCreate it starts lifecycle-scoped
 * collectors for the loaded payment methods, general errors, payment failures and a connection
 * flag, then asks the view model to load the available methods. Each emission is handed to an
 * activity callback or to the error-handling use case.
 */
package via.rider.features.signup

import javax.inject.Inject

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import via.rider.features.payments.usecase.AddPaymentMethodErrorHandlingUseCase

class AddPaymentMethodOnSignupActivityKt : AddPaymentMethodOnSignupActivityBase() {

    @Inject
    lateinit var addPaymentMethodErrorHandlingUseCase: AddPaymentMethodErrorHandlingUseCase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            viewModel.getPaymentMethods().collect { response -> 
                onPaymentMethodsLoaded(response)           
            }
        }
        
        // The methods collector was launched just above, on the lifecycle scope, before this load
        // request is made.
        viewModel.loadAvailablePaymentMethods(this, paymentClientsContainer)

        lifecycleScope.launch {
            viewModel.getErrors().collect { error ->
                onError(error)
            }
        }

        lifecycleScope.launch {
            // If no payment method is selected, `return@collect` skips only this failure and the
            // collector keeps running.
            viewModel.getPaymentFailures().collect { paymentError ->
                addPaymentMethodErrorHandlingUseCase.handlePaymentError(
                    paymentError = paymentError,
                    selectedPaymentMethod = selectedPaymentMethod
                        ?: return@collect,
                    activity = this@AddPaymentMethodOnSignupActivityKt,
                    showCreateCreditCardErrorDialog = { showCreateCreditCardErrorDialog() },
                    onSetAcountAddressDoesntMatch = { deletedPaymentMethod ->
                        onSetAcountAddressDoesntMatch(deletedPaymentMethod)
                    }
                )
            }
        }

        collectSignupInProcess()
    }

    private fun collectSignupInProcess() {
        lifecycleScope.launch {
            // The view model's connection flag is read here as the signup-in-process state.
            viewModel.getIsConnected().collect(SignupInProcessCollector(this@AddPaymentMethodOnSignupActivityKt))
        }
    }
}
