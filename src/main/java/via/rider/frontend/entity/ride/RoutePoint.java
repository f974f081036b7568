/*
 * Holds one route point from the server, a location plus a stop point id, which Jackson reads and
 * writes under the latlng and stop_point_id keys. The Google Maps form of the location is not
 * stored but converted through GeoUtils on each call.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.util.GeoUtils;

public class RoutePoint {
    private ViaLatLng mLatLng;
    private int mStopPointId;

    @JsonCreator
    public RoutePoint(@JsonProperty("latlng") ViaLatLng latLng,
                      @JsonProperty("stop_point_id") int stopPointId) {
        mLatLng = latLng;
        mStopPointId = stopPointId;
    }

    /**
     * JsonIgnore keeps this derived value out of the JSON output, so only latlng and stop_point_id
     * are written. toString also calls it, which converts the location each time.
     */
    @JsonIgnore
    public LatLng getGoogleLatLng() {
        return GeoUtils.viaLatLngToLatLng(mLatLng);
    }

    @JsonProperty("latlng")
    public ViaLatLng getLatLng() {
        return mLatLng;
    }

    @JsonProperty("stop_point_id")
    public int getStopPointId() {
        return mStopPointId;
    }

    @Override
    public String toString() {
        return "RoutePoint{" +
                "mStopPointId=" + mStopPointId +
                ", mLatLng=" + getGoogleLatLng() +
                '}';
    }
}
