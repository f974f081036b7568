/*
 * Tracks three separate busy flags (processing, loading and in progress) as StateFlows. It exposes
 * processing alone as processingLiveData and isProcessing, and the OR of all three as busyLiveData
 * and isBusy. Each setter writes its own flag and then calls updateBusy, which recomputes the
 * combined value right away.
 */
package via.rider.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Provides processing state observables.
 * Applications can observe [processingLiveData] or [busyLiveData] to know when some processing is performed.
 *
 */
class ProcessingStateViewModel : ViewModel() {

    private val _processing = MutableStateFlow(false)
    private val _processingFlow = _processing.asStateFlow()
    val processingLiveData = _processingFlow.asLiveData()

    /**
     * Reflects the _processing variable.
     */
    val isProcessing: Boolean
        get() = _processing.value


    private val _inProgress = MutableStateFlow(false)
    private val _loading = MutableStateFlow(false)
    /**
     * Only updateBusy writes this flag; no setter sets it directly.
     */
    private val _processBusy = MutableStateFlow(false)

    /**
     * Reflects the _processing, _loading and _inProgress variables.
     */
    val isBusy: Boolean
        get() = _processBusy.value


    private val _busyFlow = _processBusy.asStateFlow()
    val busyLiveData = _busyFlow.asLiveData()

    private fun updateBusy() {
        // For example, after setLoading(true) then setProcessing(false), busy stays true until
        // loading is also cleared; StateFlow skips equal values, so observers see only real
        // changes.
        _processBusy.value = _processing.value || _loading.value || _inProgress.value
    }

    fun setInProgress(inProgress: Boolean) {
        _inProgress.value = inProgress
        updateBusy()
    }

    fun setLoading(loading: Boolean) {
        _loading.value = loading
        updateBusy()
    }

    fun setProcessing(processing: Boolean) {
        _processing.value = processing
        updateBusy()
    }
}
