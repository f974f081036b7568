package via.rider.components;

import androidx.annotation.NonNull;

import via.rider.infra.logging.ViaLogger;

/**
 * Logs an uncaught exception before handing it on to the handler that was in place when this one was made,
 * so the app still ends the way the platform would.
 */
public class RiderUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final ViaLogger logger = ViaLogger.getLogger(RiderUncaughtExceptionHandler.class);
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        logger.error("Uncaught exception in thread " + thread.getName(), throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
