/*
 * Sends handled exceptions at error level and plain messages at info level to a single logger
 * tagged with this class.
 */
package via.rider.exception

import via.rider.infra.exception.ExceptionHandlerWrapper
import via.rider.infra.logging.ViaLogger

/** Writes reported exceptions and messages to the app log. */
class ExceptionLoggingListener : ExceptionHandlerWrapper.Listener {
    override fun onException(throwable: Throwable) {
        logger.error("Handled exception", throwable)
    }

    override fun onMessage(message: String) {
        logger.info(message)
    }

    /**
     * One logger shared by all instances, created together with the companion.
     */
    private companion object {
        val logger = ViaLogger.getLogger(ExceptionLoggingListener::class.java)
    }
}
