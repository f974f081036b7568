/*
 * Sends a request that snaps one coordinate to the nearest road. It reports, through a
 * SnapToRoadListener, either the first snapped point converted to a LatLng or an APIError.
 */
package via.rider.util;

import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.entity.google.SnappedPoint;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.google.GoogleSnapToRoadRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

public final class SnapToRoadHelper {

    private static final ViaLogger logger = ViaLogger.getLogger(SnapToRoadHelper.class);

    /**
     * A null listener throws, since there is nowhere to report. A null origin is reported through
     * the listener and returns null without sending anything. Otherwise the request is sent before
     * being returned to the caller.
     */
    public static RiderBaseRequest requestSnapToRoad(LatLng origin,
                                                     String correlationId,
                                                     SnapToRoadListener movingMarkerListener) {
        if (movingMarkerListener == null) {
            final String errorMessage = "ISnapToRoadListener must be declared";
            logger.warning(errorMessage);

            throw new IllegalStateException(errorMessage);
        }

        if (origin == null) {
            final String errorMessage = "Origin point must be declared";
            logger.warning(errorMessage);
            movingMarkerListener.onError(new APIError(errorMessage));

            return null;
        }

        GoogleSnapToRoadRequest getSnapToRoadRequest = new GoogleSnapToRoadRequest(origin, true,
                correlationId);
        RiderBaseRequest request = getSnapToRoadRequest.createRequest(response -> {
            logger.debug("GoogleSnapToRoadResponse: " + response);
            // A missing response, a missing or empty point list, or a null first point all produce
            // the same error. Only the first snapped point is used.
            if (response == null || response.getSnappedPoints() == null || response.getSnappedPoints().isEmpty() || response.getSnappedPoints().get(0) == null) {
                movingMarkerListener.onError(new APIError("response doesn't have all required fields"));
                return;
            }

            LatLng snappedPoint = GeoUtils.googleLocationToLatLng(((SnappedPoint) response.getSnappedPoints().get(0)).getLocation());

            movingMarkerListener.onSuccess(snappedPoint);
        }, error -> {
            logger.debug("GoogleSnapToRoadResponse: onErrorResponse: " + error);
            movingMarkerListener.onError(error);
        });
        request.send();

        return request;
    }

    /**
     * Receives either the snapped position or the error for a request.
     */
    public interface SnapToRoadListener {

        void onSuccess(LatLng correctPosition);

        void onError(Exception error);
    }
}
