/*
 * One step of a leg, holding its polyline and its start and end coordinates. These are set once
 * through the constructor and read through getters, since the class has no setters.
 */
package via.rider.frontend.entity.directions;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.location.ViaLatLng;

/**
 * Jackson reads and writes the private fields directly, so serialization does not depend on the
 * getters below.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class Step implements Serializable {
    @JsonProperty("polyline")
    private Polyline encodedPolyline;
    @JsonProperty("start_location")
    private ViaLatLng startLoc;
    @JsonProperty("end_location")
    private ViaLatLng endLoc;

    @JsonCreator
    public Step(@JsonProperty("polyline") Polyline encodedPolyline,
            @JsonProperty("start_location") ViaLatLng startLoc,
            @JsonProperty("end_location") ViaLatLng endLoc) {
        this.encodedPolyline = encodedPolyline;
        this.startLoc = startLoc;
        this.endLoc = endLoc;
    }

    /**
     * Returns the wrapper, not the points string; neither the constructor nor this getter checks
     * it for null.
     */
    public Polyline getEncodedPolyline() {
        return encodedPolyline;
    }

    public ViaLatLng getStartLoc() {
        return startLoc;
    }

    public ViaLatLng getEndLoc() {
        return endLoc;
    }
}
