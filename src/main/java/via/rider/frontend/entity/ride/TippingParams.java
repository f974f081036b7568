/*
 * Jackson creates the tip offer through the annotated constructor and, with getter detection off,
 * serializes the private fields under their JSON keys. Each value is set once at construction and
 * exposed only through getters, so app code can read but not alter it. The fixed choices and the
 * manual choice are all TippingObject instances.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

/**
 * The tip offer after a ride: the fixed tip options, an optional manual (custom amount) option,
 * the currency, which option to pre-select, and the driver's photo.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class TippingParams implements Serializable {
    @JsonProperty("title")
    private String title;
    @JsonProperty("currency")
    private String currency;
    /**
     * The list is stored as passed, not copied, so later changes to the caller's list show through
     * here; it is null when the key is absent.
     */
    @JsonProperty("tipping_objects")
    private List<TippingObject> tippingObjects;
    @JsonProperty("manual_tipping_object")
    private TippingObject manualTippingObject;
    @JsonProperty("is_pre_selected")
    private boolean preSelected;
    /**
     * Index into tippingObjects that is not range-checked here; a missing key gives 0, which
     * points at the first option when the list is non-empty.
     */
    @JsonProperty("chosen_index")
    private int chosenIndex;
    @JsonProperty("driver_photo_url")
    private String driverPhotoUrl;

    @JsonCreator
    public TippingParams(@JsonProperty("title") String title,
            @JsonProperty("currency") String currency,
            @JsonProperty("tipping_objects") List<TippingObject> tippingObjects,
            @JsonProperty("manual_tipping_object") TippingObject manualTippingObject,
            @JsonProperty("is_pre_selected") boolean preSelected,
            @JsonProperty("chosen_index") int chosenIndex,
            @JsonProperty("driver_photo_url") String driverPhotoUrl) {
        this.title = title;
        this.currency = currency;
        this.tippingObjects = tippingObjects;
        this.manualTippingObject = manualTippingObject;
        this.preSelected = preSelected;
        this.chosenIndex = chosenIndex;
        this.driverPhotoUrl = driverPhotoUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCurrency() {
        return currency;
    }

    public List<TippingObject> getTippingObjects() {
        return tippingObjects;
    }

    public TippingObject getManualTippingObject() {
        return manualTippingObject;
    }

    public boolean isPreSelected() {
        return preSelected;
    }

    public int getChosenIndex() {
        return chosenIndex;
    }

    public String getDriverPhotoUrl() {
        return driverPhotoUrl;
    }
}
