/*
 * Maps the server names of large support action icons to local drawables, in both JSON directions.
 * Jackson reads a name through forValue and writes a constant back as its name through
 * getIconName.
 */
package via.rider.frontend.entity.support.enums.icons;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import hinwech.neumunster.R;

import java.io.Serializable;

public enum SupportActionBigIcon implements Serializable {
    ACCIDENT(R.drawable.ic_support_action_accident, "sc_action_accident"),
    LOST_ITEM(R.drawable.ic_support_action_lost_item, "sc_action_lost_item"),
    CANCEL_NO_SHOW_FEE(R.drawable.ic_support_action_cancel_no_show, "sc_action_cancel_no_show"),
    FAQ(R.drawable.ic_support_action_faq, "sc_action_faq");

    private int mIconResId;
    private String mIconName;

    SupportActionBigIcon(@DrawableRes final int iconResId, @NonNull final String iconName) {
        mIconResId = iconResId;
        mIconName = iconName;
    }

    /**
     * Checks the value against each constant's name in turn. An unknown name or null matches none
     * and falls back to ACCIDENT, so this method never returns null.
     */
    @JsonCreator
    public static SupportActionBigIcon forValue(final String value) {
        if (ACCIDENT.isSameIcon(value)) {
            return ACCIDENT;
        } else if (LOST_ITEM.isSameIcon(value)) {
            return LOST_ITEM;
        } else if (CANCEL_NO_SHOW_FEE.isSameIcon(value)) {
            return CANCEL_NO_SHOW_FEE;
        } else if (FAQ.isSameIcon(value)) {
            return FAQ;
        }

        return ACCIDENT;
    }

    /**
     * equals is called on the stored name and not on the argument, so a null value just returns
     * false.
     */
    private boolean isSameIcon(String value) {
        return mIconName.equals(value);
    }

    @JsonValue
    public String getIconName() {
        return mIconName;
    }

    public int getIconResId() {
        return mIconResId;
    }
}
