/*
 * Pairs an origin and a destination point with a timestamp, mapped to JSON through the creator
 * constructor and the annotated fields. Getters are hidden from Jackson, so only the three
 * annotated fields are written. A missing timestamp becomes 0 because the parameter is a primitive
 * long, and a missing point stays null.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class RouteLocations implements Serializable {
    @JsonProperty("origin")
    private ViaLatLng origin;
    @JsonProperty("destination")
    private ViaLatLng destination;
    @JsonProperty("timestamp")
    private long timestamp;

    @JsonCreator
    public RouteLocations(@JsonProperty("origin") ViaLatLng origin,
            @JsonProperty("destination") ViaLatLng destination,
            @JsonProperty("timestamp") long timestamp) {
        this.origin = origin;
        this.destination = destination;
        this.timestamp = timestamp;
    }

    public ViaLatLng getOrigin() {
        return origin;
    }

    public ViaLatLng getDestination() {
        return destination;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
