/*
 * One leg of a directions route, holding the steps read from the steps key.
 */
package via.rider.frontend.entity.directions;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class Leg implements Serializable {
    @JsonProperty("steps")
    private List<Step> steps;

    /**
     * The list is stored as passed, not copied, so later changes to it show through getSteps.
     */
    @JsonCreator
    public Leg(@JsonProperty("steps") List<Step> steps) {
        this.steps = steps;
    }

    public List<Step> getSteps() {
        return steps;
    }
}
