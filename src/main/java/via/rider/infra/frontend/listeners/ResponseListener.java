/*
 * A single-method callback that receives a request's parsed response body.
 */
package via.rider.infra.frontend.listeners;

@FunctionalInterface
public interface ResponseListener<T> {
    void onResponse(T response);
}
