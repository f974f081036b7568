package via.rider.components

import via.rider.infra.logging.ViaLogger

/** Logs a crash, then hands it to the default handler that was installed before this one. */
class RiderUncaughtExceptionHandler : Thread.UncaughtExceptionHandler {
    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        logger.error("Uncaught exception in thread ${thread.name}", throwable)
        previous?.uncaughtException(thread, throwable)
    }

    private companion object {
        val logger = ViaLogger.getLogger(RiderUncaughtExceptionHandler::class.java)
    }
}
