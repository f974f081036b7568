package via.statemachine.interfaces;

/**
 * A subscription that can be ended.
 */
public interface Cancelable {
    void cancel();
}
