/*
 * A snapped point: its location, an index back to the input points and a place id.
 */
package via.rider.frontend.entity.google;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * Unlike the snake_case types beside it, this type's JSON keys are camelCase originalIndex and
 * placeId, and they must match the incoming JSON exactly.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class SnappedPoint implements Serializable {
    @JsonProperty("location")
    private Location location;
    /**
     * Integer rather than int, so a point without originalIndex reads as null, not 0, which would
     * point at the first input.
     */
    @JsonProperty("originalIndex")
    private Integer originalIndex;
    @JsonProperty("placeId")
    private String placeId;

    @JsonCreator
    public SnappedPoint(@JsonProperty("location") Location location,
            @JsonProperty("originalIndex") Integer originalIndex,
            @JsonProperty("placeId") String placeId) {
        this.location = location;
        this.originalIndex = originalIndex;
        this.placeId = placeId;
    }

    public Location getLocation() {
        return location;
    }

    public Integer getOriginalIndex() {
        return originalIndex;
    }

    public String getPlaceId() {
        return placeId;
    }
}
