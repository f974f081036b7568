package via.rider.components.map

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import hinwech.neumunster.R
import via.rider.databinding.IdleBottomButtonsBindingBase
import via.rider.viewmodel.IdleBottomButtonsViewModel
import via.smvvm.DataBindingView

/**
 * The set-pickup / set-drop-off buttons at the bottom of the idle map (or the out-of-zone note); their texts,
 * visibility and clicks come from the bound view model through the layout's bindings.
 */
class IdleBottomButtonsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : DataBindingView<IdleBottomButtonsBindingBase, IdleBottomButtonsViewModel>(context, attrs, defStyleAttr) {

    override fun getLayoutResourceId(): Int = R.layout.layout_idle_bottom_buttons_view

    override fun bindViewModel(viewModel: MutableLiveData<IdleBottomButtonsViewModel>?) {
        binding.setIdleButtonsLiveData(viewModel)
        binding.lifecycleOwner = context as? LifecycleOwner
    }
}
