package via.rider.features.payments.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import via.rider.activities.EditCreditCardActivity
import via.rider.features.payments.models.AddPaymentMethodError
import via.rider.features.payments.models.EditPaymentMethodError
import via.rider.activities.AuthErrorHandler
import via.rider.frontend.error.AuthError

open class EditCreditCardActivityKT : EditCreditCardActivity() {
  /**
   * Each listener launches its own coroutine because collect suspends until the scope is
   * cancelled.
   */
  private fun listenToAddPaymentResult() {
    lifecycleScope.launch {
      // If the view model or this flow is null, nothing is collected and no result is delivered.
      addPaymentViewModel?.creditCardAdded?.collect {
        it?.let { result -> onWebCardAdded(result.response) }
      }
    }
  }

  private fun listenToEditPaymentResult() {
    lifecycleScope.launch { addPaymentViewModel?.paymentEdited?.collect { it?.let { result -> onEditPaymentResult(result.response) } } }
  }

  private fun listenToAddPaymentMethodError() {
    lifecycleScope.launch { addPaymentViewModel.addPaymentErrors.collect { failure -> onAddPaymentMethodError(failure) } }
  }

  private fun listenToEditPaymentMethodError() {
    lifecycleScope.launch { addPaymentViewModel.paymentEditFailed.collect { it?.let { failure -> onEditPaymentMethodError(failure) } } }
  }

  /** A failed add is reported like any other payment init error: tracked, then shown or logged out. */
  private fun onAddPaymentMethodError(failure: AddPaymentMethodError) {
    onPaymentInitError(failure.error, failure.paymentMethodForInit)
  }

  /** A failed edit hides the progress; an AuthError logs out, any other error is shown. */
  private fun onEditPaymentMethodError(failure: EditPaymentMethodError) {
    progressLayout.visibility = View.GONE
    val error = failure.error
    if (error is AuthError) {
      AuthErrorHandler.handleLogout(this, error)
    } else {
      showApiError(error, null)
    }
  }

  /**
   * For other processors none of these four flows is collected here.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Web payment processors report add/edit results and failures through the view model.
    if (getLocalRiderConfigurationRepository().appConfigurationMap?.isWebPaymentProcessor() == true) {
      listenToAddPaymentResult()
      listenToEditPaymentResult()
      listenToAddPaymentMethodError()
      listenToEditPaymentMethodError()
    }
  }
}
