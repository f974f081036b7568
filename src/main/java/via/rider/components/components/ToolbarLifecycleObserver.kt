/*
 * Connects a ToolbarView's observers to the payment method and toolbar visibility live data while
 * the observed lifecycle is started. onStart gets the activity-scoped view models and registers
 * three observers, with the activity as their owner. onStop removes those same observer instances.
 * It relies on onStart having run first, because both view model fields are lateinit.
 */
package via.rider.components.components

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import via.rider.features.payment_methods.viewmodel.CurrentPaymentMethodViewModel
import via.rider.viewmodel.ToolbarViewModel

class ToolbarLifecycleObserver(
    private val activity: FragmentActivity,
    private val toolbarView: ToolbarView,
) : DefaultLifecycleObserver {

    private lateinit var toolbarViewModel: ToolbarViewModel
    private lateinit var currentPaymentMethodViewModel: CurrentPaymentMethodViewModel

    override fun onStart(owner: LifecycleOwner) {

        currentPaymentMethodViewModel = CurrentPaymentMethodViewModel.get(activity).also {
            it.currentPaymentMethod().observe(activity, toolbarView.paymentMethodObserver)
        }
        toolbarViewModel = ViewModelProvider(activity)[ToolbarViewModel::class.java].also {
            it.paymentViewVisibilityLiveData
                .observe(activity, toolbarView.paymentViewVisibilityObserver)
            it.hamburgerMenuVisibilityLiveData
                .observe(activity, toolbarView.hamburgerMenuButtonVisibilityObserver)
        }

    }

    /**
     * The observers were registered with the activity as owner, not with the owner passed here, so
     * removing them by hand is what ties them to this lifecycle's stop.
     */
    override fun onStop(owner: LifecycleOwner) {
        currentPaymentMethodViewModel.currentPaymentMethod()
            .removeObserver(toolbarView.paymentMethodObserver)
        toolbarViewModel.paymentViewVisibilityLiveData
            .removeObserver(toolbarView.paymentViewVisibilityObserver)
        toolbarViewModel.hamburgerMenuVisibilityLiveData
            .removeObserver(toolbarView.hamburgerMenuButtonVisibilityObserver)
    }
}
