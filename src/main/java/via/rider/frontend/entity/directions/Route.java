/*
 * A directions route as its list of legs, with each leg listing steps, so paths nest Route, Leg,
 * Step.
 */
package via.rider.frontend.entity.directions;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class Route implements Serializable {
    @JsonProperty("legs")
    private List<Leg> legs;

    /**
     * Stores the caller's list itself, so getLegs returns that same list rather than a copy.
     */
    @JsonCreator
    public Route(@JsonProperty("legs") List<Leg> legs) {
        this.legs = legs;
    }

    public List<Leg> getLegs() {
        return legs;
    }
}
