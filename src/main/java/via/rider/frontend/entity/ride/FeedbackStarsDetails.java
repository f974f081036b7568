/*
 * Holds, for one star rating, a title, the selectable FeedbackLabel list and three texts for the
 * free-text input: its title, prompt and placeholder. All five fields are constructor parameters
 * and there are no setters, so Jackson sets nothing later by field injection. Only the labels
 * inside the list can change, through FeedbackLabel.setSelected. A key absent from the JSON leaves
 * its field null.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class FeedbackStarsDetails implements Serializable {
    @JsonProperty("title")
    private String title;
    @JsonProperty("labels")
    private List<FeedbackLabel> labels;
    @JsonProperty("free_text_title")
    private String freeTextTitle;
    @JsonProperty("free_text_prompt")
    private String freeTextPrompt;
    @JsonProperty("free_text_placeholder")
    private String freeTextPlaceholder;

    @JsonCreator
    public FeedbackStarsDetails(@JsonProperty("title") String title,
            @JsonProperty("labels") List<FeedbackLabel> labels,
            @JsonProperty("free_text_title") String freeTextTitle,
            @JsonProperty("free_text_prompt") String freeTextPrompt,
            @JsonProperty("free_text_placeholder") String freeTextPlaceholder) {
        this.title = title;
        this.labels = labels;
        this.freeTextTitle = freeTextTitle;
        this.freeTextPrompt = freeTextPrompt;
        this.freeTextPlaceholder = freeTextPlaceholder;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the stored list itself, so label selections changed through it are the ones this
     * object later serializes.
     */
    public List<FeedbackLabel> getLabels() {
        return labels;
    }

    public String getFreeTextTitle() {
        return freeTextTitle;
    }

    public String getFreeTextPrompt() {
        return freeTextPrompt;
    }

    public String getFreeTextPlaceholder() {
        return freeTextPlaceholder;
    }
}
