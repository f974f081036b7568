/*
 * Models one selectable feedback label: an id, its text, and a selection flag, which is the only
 * value that can change after parsing. With Jackson's default settings a missing is_selected key
 * becomes false, because the parameter is a primitive boolean.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * With is-getter detection off, isSelected() adds no second "selected" property next to
 * is_selected on output.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class FeedbackLabel implements Serializable {
    @JsonProperty("id")
    private Long id;
    @JsonProperty("text")
    private String text;
    @JsonProperty("is_selected")
    private boolean isSelected;

    @JsonCreator
    public FeedbackLabel(@JsonProperty("id") Long id,
            @JsonProperty("text") String text,
            @JsonProperty("is_selected") boolean isSelected) {
        this.id = id;
        this.text = text;
        this.isSelected = isSelected;
    }

    public Long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changes the flag in place; every holder of this instance sees it, and a later serialization
     * writes the new is_selected value, since fields are the output source.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
