/*
 * Shows or hides the progress layout by following the add-payment view model's progress flow, and
 * starts collecting it in onPostCreate.
 */
package via.rider.features.payments.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import via.rider.activities.BasePaymentMethodsActivity

abstract class BasePaymentMethodsActivityKT : BasePaymentMethodsActivity() {
  private fun listenToProgress() {
    lifecycleScope.launch {
      addPaymentViewModel.progressVisible.collect { isVisible ->
        progressLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
      }
    }
  }

  /**
   * Runs after super.onPostCreate, and collection lasts until the lifecycle scope is cancelled.
   */
  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    listenToProgress()
  }
}
