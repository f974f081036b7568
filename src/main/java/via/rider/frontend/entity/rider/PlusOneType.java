/*
 * Describes an extra passenger type, or an item when isItem is true, with the current count, its
 * lower and upper bounds, display texts and an icon. Jackson builds it through the annotated
 * constructor and maps the private fields by their JSON keys. Only the current count has a setter,
 * so it is the one value app code can change after construction.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * Getter detection is off, so isItem() and the other getters add no properties beside the
 * annotated fields; serialization uses the fields alone.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class PlusOneType implements Serializable {
    @JsonProperty("id")
    private Long id;
    @JsonProperty("current_passengers_count")
    private Integer currentPassengersCount;
    @JsonProperty("max_passengers_count")
    private Integer maxPassengersCount;
    @JsonProperty("min_passengers_count")
    private Integer minPassengersCount;
    @JsonProperty("subtitle")
    private String subtitle;
    @JsonProperty("title")
    private String title;
    @JsonProperty("icon")
    private String icon;
    @JsonProperty("is_item")
    private boolean isItem;

    /**
     * The id and counts are boxed, so a missing key leaves them null; only isItem falls back to
     * false.
     */
    @JsonCreator
    public PlusOneType(@JsonProperty("id") Long id,
            @JsonProperty("current_passengers_count") Integer currentPassengersCount,
            @JsonProperty("max_passengers_count") Integer maxPassengersCount,
            @JsonProperty("min_passengers_count") Integer minPassengersCount,
            @JsonProperty("subtitle") String subtitle,
            @JsonProperty("title") String title,
            @JsonProperty("icon") String icon,
            @JsonProperty("is_item") boolean isItem) {
        this.id = id;
        this.currentPassengersCount = currentPassengersCount;
        this.maxPassengersCount = maxPassengersCount;
        this.minPassengersCount = minPassengersCount;
        this.subtitle = subtitle;
        this.title = title;
        this.icon = icon;
        this.isItem = isItem;
    }

    public Long getId() {
        return id;
    }

    public Integer getCurrentPassengersCount() {
        return currentPassengersCount;
    }

    /**
     * Nothing here keeps the new count between min and max; callers must check the bounds, which
     * may themselves be null.
     */
    public void setCurrentPassengersCount(Integer currentPassengersCount) {
        this.currentPassengersCount = currentPassengersCount;
    }

    public Integer getMaxPassengersCount() {
        return maxPassengersCount;
    }

    public Integer getMinPassengersCount() {
        return minPassengersCount;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isItem() {
        return isItem;
    }
}
