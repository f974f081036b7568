/*
 * Jackson fills this object through the no-argument constructor and the @JsonProperty fields,
 * while app code can use the full constructor instead. The enabled flag is the only server value
 * with a setter, so toggling a concession changes it in place. The two drawable ids are never read
 * from or written to JSON; each stays 0 until its setter runs.
 */
package via.rider.frontend.entity.rider.concessions;

import androidx.annotation.DrawableRes;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One concession the rider can switch on or off, with the input fields it asks for. The icons are
 * resources set on the client (the WAV pseudo-concession); server concessions carry icon urls.
 */
public class ConcessionsSettings implements Serializable {
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("description")
    private String description;
    @JsonProperty("is_enabled")
    private boolean isEnabled;
    /**
     * Defaults to true, so a concession stays editable unless the JSON says otherwise or the full
     * constructor passes false.
     */
    @JsonProperty("is_editable")
    private boolean isEditable = true;
    @JsonProperty("enabled_icon_url")
    private String enabledIconUrl;
    @JsonProperty("disabled_icon_url")
    private String disabledIconUrl;
    @JsonProperty("status")
    private String status;
    /**
     * Starts as an empty list, so a missing key leaves an empty list rather than null; the full
     * constructor stores whatever list it is given, null included.
     */
    @JsonProperty("dynamic_fields")
    private List<ConcessionDynamicField> dynamicFields = new ArrayList<>();

    /**
     * A value of 0 means no drawable has been set.
     */
    @JsonIgnore
    @DrawableRes
    private int enabledIcon;
    @JsonIgnore
    @DrawableRes
    private int disabledIcon;

    public ConcessionsSettings() {
    }

    public ConcessionsSettings(String id, String name, String description, boolean isEnabled, boolean isEditable,
                               String enabledIconUrl, String disabledIconUrl, String status,
                               List<ConcessionDynamicField> dynamicFields) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.isEnabled = isEnabled;
        this.isEditable = isEditable;
        this.enabledIconUrl = enabledIconUrl;
        this.disabledIconUrl = disabledIconUrl;
        this.status = status;
        this.dynamicFields = dynamicFields;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @JsonIgnore
    public boolean isEnabled() {
        return isEnabled;
    }

    @JsonIgnore
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    @JsonIgnore
    public boolean isEditable() {
        return isEditable;
    }

    public String getEnabledIconUrl() {
        return enabledIconUrl;
    }

    public String getDisabledIconUrl() {
        return disabledIconUrl;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public List<ConcessionDynamicField> getDynamicFields() {
        return dynamicFields;
    }

    @DrawableRes
    public int getEnabledIcon() {
        return enabledIcon;
    }

    public void setEnabledIcon(@DrawableRes int enabledIcon) {
        this.enabledIcon = enabledIcon;
    }

    @DrawableRes
    public int getDisabledIcon() {
        return disabledIcon;
    }

    public void setDisabledIcon(@DrawableRes int disabledIcon) {
        this.disabledIcon = disabledIcon;
    }
}
