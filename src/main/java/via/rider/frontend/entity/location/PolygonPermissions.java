package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class PolygonPermissions implements Serializable {
    @JsonProperty("can_originate")
    private Boolean canOriginate;
    @JsonProperty("can_terminate")
    private Boolean canTerminate;
    /** Polygons a ride starting in this one may end in. */
    @JsonProperty("allowed_polygon_ids")
    private List<Integer> allowedPolygonIds;
    /** Polygons a ride starting in this one may not end in. */
    @JsonProperty("excluded_polygon_ids")
    private List<Integer> excludedPolygonIds;
    /** Origin polygons this one overrides where they overlap, when only one origin may apply. */
    @JsonProperty("excluded_origin_polygon_ids")
    private List<Integer> excludedOriginPolygonIds;

    @JsonCreator
    public PolygonPermissions(@JsonProperty("can_originate") Boolean canOriginate,
            @JsonProperty("can_terminate") Boolean canTerminate) {
        this.canOriginate = canOriginate;
        this.canTerminate = canTerminate;
    }

    public Boolean canOriginate() {
        return canOriginate;
    }

    public Boolean canTerminate() {
        return canTerminate;
    }

    /** Never null: an absent list is empty. */
    public List<Integer> getAllowedPolygonIds() {
        return allowedPolygonIds != null ? allowedPolygonIds : Collections.emptyList();
    }

    /** Never null: an absent list is empty. */
    public List<Integer> getExcludedPolygonIds() {
        return excludedPolygonIds != null ? excludedPolygonIds : Collections.emptyList();
    }

    /** Never null: an absent list is empty. */
    public List<Integer> getExcludedOriginPolygonIds() {
        return excludedOriginPolygonIds != null ? excludedOriginPolygonIds : Collections.emptyList();
    }
}
