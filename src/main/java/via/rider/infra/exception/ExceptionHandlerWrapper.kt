package via.rider.infra.exception

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList
import via.rider.infra.logging.ViaLogger

/**
 * One place where handled (and, after [initHandler], uncaught) exceptions and diagnostic messages are
 * reported; every registered [Listener] receives them.
 */
class ExceptionHandlerWrapper private constructor() {

    interface Listener {
        fun onException(throwable: Throwable)

        fun onMessage(message: String)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    /** Reports uncaught exceptions to the listeners before the handler installed so far sees them. */
    fun initHandler(context: Context) {
        logger.debug("initHandler: ${context.packageName}")
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            logException(throwable)
            previous?.uncaughtException(thread, throwable)
        }
    }

    fun logException(throwable: Throwable) {
        logger.warning("logException", throwable)
        listeners.forEach { it.onException(throwable) }
    }

    fun logMessage(message: String) {
        listeners.forEach { it.onMessage(message) }
    }

    fun logMessage(priority: Int, tag: String, message: String) {
        logMessage("[$priority] $tag: $message")
    }

    companion object {
        private val logger = ViaLogger.getLogger(ExceptionHandlerWrapper::class.java)
        private val instance = ExceptionHandlerWrapper()

        @JvmStatic
        fun getInstance(): ExceptionHandlerWrapper = instance
    }
}
