/*
 * A single-method callback that receives the APIError of a failed request.
 */
package via.rider.infra.frontend.listeners;

import via.rider.infra.frontend.error.APIError;

@FunctionalInterface
public interface ErrorListener {
    void onErrorResponse(APIError error);
}
