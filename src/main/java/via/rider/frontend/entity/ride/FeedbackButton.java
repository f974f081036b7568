package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/** A button the server offers on the feedback screen, e.g. the submit button with its label. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class FeedbackButton implements Serializable {
    @JsonProperty("label")
    private String label;

    @JsonCreator
    public FeedbackButton(@JsonProperty("label") String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
