/*
 * Data-bound pickup and dropoff bubble that shares FloatingPinViewModel with the floating pin and
 * inflates its own layout. initViews makes TalkBack announce the bubble's container as a button,
 * and bindViewModel only hands the view model holder to the binding.
 */
package via.rider.components.components

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.MutableLiveData
import hinwech.neumunster.R
import via.rider.databinding.PickupDropoffFloatingBubbleBinding
import via.rider.infra.utils.AccessibilityUtils
import via.rider.viewmodel.FloatingPinViewModel
import via.smvvm.DataBindingView

class PickupDropoffFloatingBubble @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : DataBindingView<PickupDropoffFloatingBubbleBinding, FloatingPinViewModel>(
    context,
    attrs,
    defStyleAttr,
) {

    override fun getLayoutResourceId() = R.layout.pickup_dropoff_floating_bubble_layout

    override fun initViews() {
        AccessibilityUtils.changeTalkBackViewClassNameToButton(binding.llPickupDropoffFloatingBubbleContainer)
    }

    override fun bindViewModel(customViewModel: MutableLiveData<FloatingPinViewModel>?) {
        binding.viewModel = customViewModel
    }
}
