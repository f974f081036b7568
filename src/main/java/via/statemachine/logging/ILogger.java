package via.statemachine.logging;

/**
 * Where a state machine writes its log; the first argument names the machine.
 */
public interface ILogger {
    void d(String stateMachine, String message);

    void i(String stateMachine, String message);

    void w(String stateMachine, String message);

    void w(String stateMachine, String message, Throwable throwable);

    void e(String stateMachine, String message);

    void e(String stateMachine, String message, Throwable throwable);
}
