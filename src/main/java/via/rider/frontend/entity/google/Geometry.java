/*
 * A point for a geocoding result, plus a location_type naming one of four kinds: rooftop, range
 * interpolated, geometric center or approximate.
 */
package via.rider.frontend.entity.google;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.location.ViaLatLng;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class Geometry implements Serializable {
    @JsonProperty("location")
    private ViaLatLng location;
    @JsonProperty("location_type")
    private GoogleLocationType locationType;

    @JsonCreator
    public Geometry(@JsonProperty("location") ViaLatLng location,
            @JsonProperty("location_type") GoogleLocationType locationType) {
        this.location = location;
        this.locationType = locationType;
    }

    public ViaLatLng getLocation() {
        return location;
    }

    public GoogleLocationType getLocationType() {
        return locationType;
    }

    /**
     * By default Jackson matches location_type text to these names exactly and case-sensitively.
     * Any other value fails to read unless the mapper is set to accept unknown enum values.
     */
    public enum GoogleLocationType {
        ROOFTOP, RANGE_INTERPOLATED, GEOMETRIC_CENTER, APPROXIMATE
    }
}
