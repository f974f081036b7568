package via.statemachine.utils;

/**
 * Called back with a result.
 */
public interface ActionCallback<T> {
    void call(T result);
}
