/*
 * Adapts the state machine library's ILogger to ViaLogger, passing messages and throwables through
 * at matching levels. Errors are logged as warnings, and the stateMachine argument is not included
 * in any log line.
 */
package via.rider.util;

import via.rider.infra.logging.ViaLogger;
import via.statemachine.logging.ILogger;

public class StateMachineLogger implements ILogger {

  private final ViaLogger logger = ViaLogger.getLogger(getClass());

    @Override
    public void d(String stateMachine, String message) {
        logger.debug(message);
    }

    /**
     * Error messages are written at warning level, the same as w.
     */
    @Override
    public void e(String stateMachine, String message) {
        logger.warning(message);
    }

    @Override
    public void i(String stateMachine, String message) {
        logger.info(message);
    }

    @Override
    public void w(String stateMachine, String message) {
        logger.warning(message);
    }

    @Override
    public void e(String stateMachine, String message, Throwable throwable) {
        logger.warning(message, throwable);
    }

    @Override
    public void w(String stateMachine, String message, Throwable throwable) {
        logger.warning(message, throwable);
    }
}
