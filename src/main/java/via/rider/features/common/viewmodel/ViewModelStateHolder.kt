package via.rider.features.common.viewmodel

import androidx.lifecycle.LiveData

/** A view model whose screen container is shown or hidden (a View visibility value). */
interface ViewModelStateHolder {
    fun getContainerVisibility(): LiveData<Int>
}
