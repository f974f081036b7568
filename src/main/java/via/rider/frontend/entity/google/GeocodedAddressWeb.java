/*
 * One geocoding result as place id, data source and description strings, each passed through from
 * JSON unchecked and possibly null.
 */
package via.rider.frontend.entity.google;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * Jackson binds the private fields directly and ignores getters, so only the three annotated keys
 * are read and written.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class GeocodedAddressWeb implements Serializable {
    @JsonProperty("place_id")
    private String placeId;
    /**
     * Free-form text; no set of allowed sources is defined or enforced here.
     */
    @JsonProperty("data_source")
    private String dataSource;
    @JsonProperty("description")
    private String description;

    @JsonCreator
    public GeocodedAddressWeb(@JsonProperty("place_id") String placeId,
            @JsonProperty("data_source") String dataSource,
            @JsonProperty("description") String description) {
        this.placeId = placeId;
        this.dataSource = dataSource;
        this.description = description;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getDescription() {
        return description;
    }
}
