package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class PolygonPermissions implements Serializable {
    @JsonProperty("can_originate")
    private Boolean canOriginate;
    @JsonProperty("can_terminate")
    private Boolean canTerminate;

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
}
