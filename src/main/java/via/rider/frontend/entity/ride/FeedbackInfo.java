/*
 * Jackson reads this class only through its annotated constructor and writes it only from its
 * fields, because auto-detection ignores getters; the getters serve app code. A key absent from
 * the JSON leaves its field null. getButtons() returns the stored list itself, not a copy, so
 * changes made through it alter this object. It holds FeedbackButton entries and is itself nested
 * in FeedbackParams under feedback_info.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

/** Texts of the first feedback screen (title, subtitle, body) and its buttons. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class FeedbackInfo implements Serializable {
    @JsonProperty("title")
    private String title;
    @JsonProperty("sub_title")
    private String subTitle;
    @JsonProperty("body")
    private String body;
    @JsonProperty("buttons")
    private List<FeedbackButton> buttons;

    @JsonCreator
    public FeedbackInfo(@JsonProperty("title") String title,
            @JsonProperty("sub_title") String subTitle,
            @JsonProperty("body") String body,
            @JsonProperty("buttons") List<FeedbackButton> buttons) {
        this.title = title;
        this.subTitle = subTitle;
        this.body = body;
        this.buttons = buttons;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getBody() {
        return body;
    }

    public List<FeedbackButton> getButtons() {
        return buttons;
    }
}
