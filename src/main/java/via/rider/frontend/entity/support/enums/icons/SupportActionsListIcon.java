/*
 * Maps the server names of icons in the support actions list to local drawables, with a DEFAULT
 * constant for names the app does not know. forValue turns a JSON string into a constant, and
 * getIconName turns a constant back into its server name.
 */
package via.rider.frontend.entity.support.enums.icons;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import hinwech.neumunster.R;

import java.io.Serializable;

public enum SupportActionsListIcon implements Serializable {
    LOST_ITEM(R.drawable.ic_support_list_lost_item, "sc_spyglass"),
    CANCEL_NO_SHOW_FEE(R.drawable.ic_support_list_cancel_no_show_fee, "sc_cancel"),
    ACCIDENT(R.drawable.ic_support_list_accident, "sc_explosion"),
    FAQ(R.drawable.ic_support_list_faq, "sc_question_mark"),
    EMAIL(R.drawable.ic_support_list_email, "sc_email"),
    SHARE(R.drawable.ic_support_list_share, "sc_share_experience"),
    FAILED_PICKUP(R.drawable.ic_support_list_missed_pickup, "sc_failed_pickup"),
    DEFAULT(R.drawable.ic_support_list_default, "sc_generic");


    private int mIconResId;
    private String mIconName;

    SupportActionsListIcon(@DrawableRes final int iconResId, @NonNull final String iconName) {
        mIconResId = iconResId;
        mIconName = iconName;
    }

    /**
     * Tests seven constants and never tests DEFAULT itself. "sc_generic", an unknown name or null
     * all reach the final return and give DEFAULT. The test order differs from the declaration
     * order (EMAIL before FAQ), but every name is distinct, so the order does not change any
     * result. For example, "sc_email" returns EMAIL after three failed comparisons.
     */
    @JsonCreator
    public static SupportActionsListIcon forValue(final String value) {
        if (LOST_ITEM.isSameIcon(value)) {
            return LOST_ITEM;
        } else if (CANCEL_NO_SHOW_FEE.isSameIcon(value)) {
            return CANCEL_NO_SHOW_FEE;
        } else if (ACCIDENT.isSameIcon(value)) {
            return ACCIDENT;
        } else if (EMAIL.isSameIcon(value)) {
            return EMAIL;
        } else if (FAQ.isSameIcon(value)) {
            return FAQ;
        } else if (SHARE.isSameIcon(value)) {
            return SHARE;
        } else if (FAILED_PICKUP.isSameIcon(value)) {
            return FAILED_PICKUP;
        }
        return DEFAULT;
    }

    private boolean isSameIcon(String value) {
        return mIconName.equals(value);
    }

    /**
     * DEFAULT is written as "sc_generic", which forValue reads back as DEFAULT, so each constant
     * round-trips to itself.
     */
    @JsonValue
    public String getIconName() {
        return mIconName;
    }

    public int getIconResId() {
        return mIconResId;
    }
}
