/*
 * Describes one country, built in one of two ways. The code constructor derives the icon name from
 * the ISO code and takes a flag drawable id. Jackson uses the annotated constructor, keeping the
 * icon name as written and leaving the id at 0 until setFlagResId fills it. The id is the only
 * mutable field.
 */
package via.rider.configurations;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Locale;

/**
 * A country of the phone-code picker: display name, ISO code, dialing code and flag icon.
 * Ordered by name.
 */
public class Country implements Serializable, Comparable<Country> {
    private final String name;
    private final String iso;
    private final String phoneCode;
    private final String iconName;
    private int flagResId;

    public Country(String name, String iso, String phoneCode, int flagResId) {
        this.name = name;
        this.iso = iso;
        this.phoneCode = phoneCode;
        // Lowercases with the English locale so the result does not depend on the device language;
        // e.g. "US" gives "us_flag", and a null ISO code gives a null icon name.
        this.iconName = iso == null ? null : iso.toLowerCase(Locale.ENGLISH) + "_flag";
        this.flagResId = flagResId;
    }

    @JsonCreator
    public Country(@JsonProperty("name") String name,
                   @JsonProperty("iso") String iso,
                   @JsonProperty("phone_code") String phoneCode,
                   @JsonProperty("icon_name") String iconName) {
        this.name = name;
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.iconName = iconName;
    }

    public String getName() {
        return name;
    }

    public String getIso() {
        return iso;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getIconName() {
        return iconName;
    }

    @JsonIgnore
    public int getFlagResId() {
        return flagResId;
    }

    public void setFlagResId(int flagResId) {
        this.flagResId = flagResId;
    }

    @Override
    public int compareTo(@NonNull Country other) {
        // String.valueOf makes a null name compare as the text "null" instead of throwing, and the
        // comparison is case-sensitive by character code.
        return String.valueOf(name).compareTo(String.valueOf(other.name));
    }
}
