/*
 * Describes one tip option read from JSON: an amount, its display texts and a flag marking it
 * custom. Jackson builds it through the annotated constructor and reads the private fields by
 * their JSON keys, so the getters and setters serve app code only.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * Field visibility ANY with getter detection off makes Jackson use only the annotated fields, so
 * isCustom() is not picked up as a second property named custom beside is_custom.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class TippingObject implements Serializable {
    @JsonProperty("amount")
    private Integer amount;
    @JsonProperty("title")
    private String title;
    @JsonProperty("subtitle")
    private String subtitle;
    @JsonProperty("subtext")
    private String subtext;
    @JsonProperty("back_button_title")
    private String backButtonTitle;
    @JsonProperty("is_custom")
    private boolean isCustom;

    /**
     * Jackson passes each JSON key to the matching parameter; a missing is_custom arrives as
     * false, while a missing amount or text arrives as null.
     */
    @JsonCreator
    public TippingObject(@JsonProperty("amount") Integer amount,
            @JsonProperty("title") String title,
            @JsonProperty("subtitle") String subtitle,
            @JsonProperty("subtext") String subtext,
            @JsonProperty("back_button_title") String backButtonTitle,
            @JsonProperty("is_custom") boolean isCustom) {
        this.amount = amount;
        this.title = title;
        this.subtitle = subtitle;
        this.subtext = subtext;
        this.backButtonTitle = backButtonTitle;
        this.isCustom = isCustom;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtext() {
        return subtext;
    }

    public void setSubtext(String subtext) {
        this.subtext = subtext;
    }

    public String getBackButtonTitle() {
        return backButtonTitle;
    }

    public void setBackButtonTitle(String backButtonTitle) {
        this.backButtonTitle = backButtonTitle;
    }

    /**
     * The flag is the only value without a setter, so app code cannot change it after
     * construction.
     */
    public boolean isCustom() {
        return isCustom;
    }
}
