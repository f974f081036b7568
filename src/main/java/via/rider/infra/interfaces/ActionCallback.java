/*
 * A single-method callback that receives one result of type T.
 */
package via.rider.infra.interfaces;

@FunctionalInterface
public interface ActionCallback<T> {
    void call(T result);
}
