/*
 * A place result holding geometry, a formatted address and a place id, all set by the constructor
 * Jackson calls.
 */
package via.rider.frontend.entity.google;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class PlacesResult implements Serializable {
    /**
     * The location and its location_type sit one level down, inside Geometry.
     */
    @JsonProperty("geometry")
    private Geometry geometry;
    @JsonProperty("formatted_address")
    private String formattedAddress;
    @JsonProperty("place_id")
    private String placeId;

    @JsonCreator
    public PlacesResult(@JsonProperty("geometry") Geometry geometry,
            @JsonProperty("formatted_address") String formattedAddress,
            @JsonProperty("place_id") String placeId) {
        this.geometry = geometry;
        this.formattedAddress = formattedAddress;
        this.placeId = placeId;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * Replaces the place id on this object, so every holder of it sees the new value; geometry and
     * address have no setter.
     */
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}
