/*
 * Maps the server names of support action response icons to local drawables. Jackson reads a name
 * through forValue and writes a constant through getIconName, so a constant's name survives a
 * round trip unchanged.
 */
package via.rider.frontend.entity.support.enums.icons;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import hinwech.neumunster.R;

import java.io.Serializable;

public enum SupportActionResponseIcon implements Serializable {
    CHECKMARK_SUBMITTED(R.drawable.ic_support_action_reviewing, "sc_action_response_checkmark"),
    CHECKMARK_APPROVED(R.drawable.ic_support_action_approved, "sc_action_response_checkmark_approved"),
    CHECKMARK_REJECTED(R.drawable.ic_support_action_rejected, "sc_action_response_checkmark_rejected");

    private int mIconResId;
    private String mIconName;

    SupportActionResponseIcon(@DrawableRes final int iconResId, @NonNull final String iconName) {
        mIconResId = iconResId;
        mIconName = iconName;
    }

    /**
     * "sc_action_response_checkmark_approved" fails the first comparison and returns
     * CHECKMARK_APPROVED on the second. Any unknown name or null falls through to
     * CHECKMARK_SUBMITTED.
     */
    @JsonCreator
    public static SupportActionResponseIcon forValue(final String value) {
        if (CHECKMARK_SUBMITTED.isSameIcon(value)) {
            return CHECKMARK_SUBMITTED;
        } else if (CHECKMARK_APPROVED.isSameIcon(value)) {
            return CHECKMARK_APPROVED;
        } else if (CHECKMARK_REJECTED.isSameIcon(value)) {
            return CHECKMARK_REJECTED;
        }
        return CHECKMARK_SUBMITTED;
    }

    /**
     * equals is called on the stored name, so a null argument yields false rather than an
     * exception.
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
