/*
 * Latitude and longitude under the short keys lat and lng.
 */
package via.rider.frontend.entity.google;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class Location implements Serializable {
    /**
     * Boxed Double, so a missing value stays null rather than 0.0, which is itself a valid
     * coordinate.
     */
    @JsonProperty("lat")
    private Double latitude;
    /**
     * As with latitude, check for null before unboxing, or a missing lng throws
     * NullPointerException.
     */
    @JsonProperty("lng")
    private Double longitude;

    @JsonCreator
    public Location(@JsonProperty("lat") Double latitude,
            @JsonProperty("lng") Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
