/*
 * Two shared executors: one runs tasks one at a time, in order, on a single background thread; the
 * other posts tasks to the main thread.
 */
package via.rider.infra.frontend.repository.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object AppExecutors {
    @JvmField
    val diskIO: Executor = Executors.newSingleThreadExecutor()

    @JvmField
    val mainThread: Executor = object : Executor {
        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }
}
