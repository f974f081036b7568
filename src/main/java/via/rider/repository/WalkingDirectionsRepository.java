/*
 * Fetches a walking route between two points from the Google Directions service and reports the
 * outcome through one of two callbacks.
 */
package via.rider.repository;

import android.content.Context;

import hinwech.neumunster.R;

import via.rider.frontend.entity.location.RouteLocations;
import via.rider.frontend.request.google.GoogleDirectionsRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.model.RouteData;

public class WalkingDirectionsRepository {

	protected static final ViaLogger LOGGER = ViaLogger.getLogger(WalkingDirectionsRepository.class);

	public interface Callback {
		void onDirectionsReceived(RouteData routeData);
	}

	public interface ErrorCallback {
		void onError(APIError error);
	}

	/**
	 * Returns without calling either callback when there is no connection, so a caller gets no
	 * answer at all in that case.
	 */
	public void getWalkingDirections(Context context, RouteLocations routeLocations, Callback callback, ErrorCallback errorCallback) {

		if (!ConnectivityUtils.isConnected(context)) {
			return;
		}
		LOGGER.debug("requestWalkingDirections() making walking path request");
		// The API key comes from string resources; the first handler maps the response and the
		// second forwards a request failure.
		new GoogleDirectionsRequest(context, routeLocations.getOrigin(), routeLocations.getDestination(),
				context.getString(R.string.string_google_maps_api_key))
				.createRequest(response -> {
					// A null response or status is treated like a non-OK result, so errorCallback
					// can receive null rather than an APIError.
					if (response != null && response.getStatus() != null){
						switch (response.getStatus()) {
							case OK: {
								LOGGER.debug("Walking map: received: OK");
								// Only the OK status builds a RouteData, pairing the requested
								// locations with the response.
								callback.onDirectionsReceived(new RouteData(routeLocations, response));
								break;
							}
							default:
								LOGGER.debug("Walking map: received, empty result");
								errorCallback.onError(null);
						}
				} else {
					errorCallback.onError(null);
					}
				}, e -> {
					LOGGER.debug("error receiving walking map:");
					errorCallback.onError(e);
				})
			.setFailureInvestigation(new RequestFailureInvestigation(WalkingDirectionsRepository.class, "requestWalkingDirections")).send();
	}
}
