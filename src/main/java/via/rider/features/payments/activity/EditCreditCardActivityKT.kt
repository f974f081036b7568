package via.rider.features.payments.activity

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import via.rider.activities.EditCreditCardActivity

open class EditCreditCardActivityKT : EditCreditCardActivity() {
  /**
   * Each listener launches its own coroutine because collect suspends until the scope is
   * cancelled.
   */
  private fun listenToAddPaymentResult() {
    lifecycleScope.launch {
      // If the view model or this flow is null, nothing is collected and no result is delivered.
      addPaymentViewModel?.creditCardAdded?.collect {
        onWebCardAdded(it)
      }
    }
  }

  private fun listenToEditPaymentResult() {
    lifecycleScope.launch { addPaymentViewModel?.paymentEdited?.collect { onEditPaymentResult(it) } }
  }

  private fun listenToAddPaymentMethodError() {
    lifecycleScope.launch { addPaymentViewModel.paymentAddFailure.collect { onAddPaymentMethodError(it) } }
  }

  private fun listenToEditPaymentMethodError() {
    lifecycleScope.launch { addPaymentViewModel.paymentEditFailed.collect { onEditPaymentMethodError(it) } }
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
