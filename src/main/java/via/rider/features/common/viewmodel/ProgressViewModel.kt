package via.rider.features.common.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Whether a blocking progress indicator is shown over the screen. */
class ProgressViewModel : ViewModel() {
    private val inProgress = MutableLiveData(false)

    val isInProgress: LiveData<Boolean> get() = inProgress

    fun showProgress() = inProgress.postValue(true)

    fun hideProgress() = inProgress.postValue(false)
}
