/*
 * Base view model that runs a repeating refresh tick on the main thread and defines the progress
 * LiveData that subclasses supply. start runs the tick once right away, and the tick then
 * reschedules itself every REFRESH_INTERVAL_MS, posting true to the progress LiveData each time.
 * stop cancels pending ticks and always calls onDetach. isRunning keeps a second start from adding
 * a parallel chain.
 */
package via.rider.components.pubtrans.linedetails

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.lang.ref.WeakReference
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.util.ClientUtil

abstract class BaseTimetableViewModel : ViewModel() {
    private var isRunning = false
    private var handler: Handler = Handler(Looper.getMainLooper())

    private val refreshRunnable: Runnable by lazy { RefreshTask(this) }

    /**
     * Builds a new ClientUtil from the application instance on every read.
     */
    val clientDetails: ClientDetails?
        get() = ClientUtil(ViaRiderApplication.getInstance2()).clientDetails

    public abstract fun getProgressLiveData(): MutableLiveData<Boolean>
    abstract fun onDetach()

    fun hideProgress() {
        getProgressLiveData().value = false
    }

    fun start() {
        if (!isRunning) {
            refreshRunnable.run()
            isRunning = true
        }
    }

    fun stop() {
        if (isRunning) {
            isRunning = false
            // A null token removes every callback and message on this handler, including the
            // pending refresh tick.
            handler.removeCallbacksAndMessages(null)
        }
        onDetach()
    }

    private class RefreshTask(owner: BaseTimetableViewModel) : Runnable {
        private val reference: WeakReference<BaseTimetableViewModel>

        init {
            reference = WeakReference<BaseTimetableViewModel>(owner)
        }

        public override fun run() {
            // Holding the view model weakly means a collected view model ends the chain instead of
            // being kept alive by the handler.
            val baseTimetableViewModel = reference.get()
            if (baseTimetableViewModel != null) {
                baseTimetableViewModel.getProgressLiveData().postValue(true)
                baseTimetableViewModel.handler
                    .postDelayed(this, REFRESH_INTERVAL_MS)
            }
        }
    }

    companion object {
        private const val REFRESH_INTERVAL_MS = 60_000L
    }
}
