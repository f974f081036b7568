/*
 * Describes one stop of a line: its name, location, planned departure time, real-time flag,
 * weekday text and whether it is the current stop. Jackson builds it through the constructor and
 * fills polyline afterwards. isCurrentStop is a primitive and reads false when its key is missing,
 * while isRealTime is a Boolean and stays null, so the two flags need different handling.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;
import via.rider.frontend.entity.location.ViaLatLng;

/**
 * Getter detection is off, so isRealTime() and isCurrentStop() add no extra JSON properties on
 * output.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class LineStop implements Serializable {
    @JsonProperty("name")
    private String name;
    @JsonProperty("location")
    private ViaLatLng location;
    @JsonProperty("is_current_stop")
    private boolean isCurrentStop;
    /**
     * A boxed Long that is null when planned_departure_ts is absent.
     */
    @JsonProperty("planned_departure_ts")
    private Long plannedDepartureTs;
    @JsonProperty("is_real_time")
    private Boolean isRealTime;
    @JsonProperty("day_of_week")
    private String dayOfWeek;
    /** The line's path from this stop to the next one; set by Jackson from the field. */
    @JsonProperty("polyline")
    private List<ViaLatLng> polyline;

    @JsonCreator
    public LineStop(@JsonProperty("name") String name,
            @JsonProperty("location") ViaLatLng location,
            @JsonProperty("is_current_stop") boolean isCurrentStop,
            @JsonProperty("planned_departure_ts") Long plannedDepartureTs,
            @JsonProperty("is_real_time") Boolean isRealTime,
            @JsonProperty("day_of_week") String dayOfWeek) {
        this.name = name;
        this.location = location;
        this.isCurrentStop = isCurrentStop;
        this.plannedDepartureTs = plannedDepartureTs;
        this.isRealTime = isRealTime;
        this.dayOfWeek = dayOfWeek;
    }

    public String getName() {
        return name;
    }

    public ViaLatLng getLocation() {
        return location;
    }

    public boolean isCurrentStop() {
        return isCurrentStop;
    }

    public Long getPlannedDepartureTs() {
        return plannedDepartureTs;
    }

    /**
     * Returns a boxed Boolean; using it directly in a condition throws a NullPointerException when
     * is_real_time was absent.
     */
    public Boolean isRealTime() {
        return isRealTime;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    /**
     * Null when the JSON has no polyline key, because the constructor never sets this field.
     */
    public List<ViaLatLng> getPolyline() {
        return polyline;
    }
}
