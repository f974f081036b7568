/*
 * Holds polygon settings read from JSON: a map from polygon id to its PolygonPermissions, a
 * message for a blocked destination, and a flag for using multiple origin polygons. Jackson builds
 * it only through the annotated constructor. On output, Jackson reads the private fields, because
 * getter auto-detection is off; the getters exist for app code. The map is null when
 * polygon_permissions is absent, and Jackson turns its JSON string keys into Integer ids.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.Map;

/**
 * Turning off getter detection stops isUseMultipleOriginPolygons from adding a second JSON
 * property beside the field.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class PolygonGlobalSettings implements Serializable {
    @JsonProperty("polygon_permissions")
    private Map<Integer,PolygonPermissions> polygonPermissionsMap;
    @JsonProperty("destination_blocked_error_message")
    private String destinationBlockedErrorMessage;
    @JsonProperty("use_multiple_origin_polygons")
    private boolean useMultipleOriginPolygons;

    /**
     * A missing use_multiple_origin_polygons arrives as false, since the parameter is a primitive
     * boolean.
     */
    @JsonCreator
    public PolygonGlobalSettings(@JsonProperty("polygon_permissions") Map<Integer,PolygonPermissions> polygonPermissionsMap,
            @JsonProperty("destination_blocked_error_message") String destinationBlockedErrorMessage,
            @JsonProperty("use_multiple_origin_polygons") boolean useMultipleOriginPolygons) {
        this.polygonPermissionsMap = polygonPermissionsMap;
        this.destinationBlockedErrorMessage = destinationBlockedErrorMessage;
        this.useMultipleOriginPolygons = useMultipleOriginPolygons;
    }

    public Map<Integer,PolygonPermissions> getPolygonPermissionsMap() {
        return polygonPermissionsMap;
    }

    public String getDestinationBlockedErrorMessage() {
        return destinationBlockedErrorMessage;
    }

    public boolean isUseMultipleOriginPolygons() {
        return useMultipleOriginPolygons;
    }
}
