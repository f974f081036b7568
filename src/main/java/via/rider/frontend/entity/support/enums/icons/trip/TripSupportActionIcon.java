/*
 * Lists the trip support actions the server can name, each with an action icon, a logo icon and
 * its server name. Only reading from JSON is customised here, through forValue. Callers then take
 * the two drawables from the returned constant.
 */
package via.rider.frontend.entity.support.enums.icons.trip;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;

import hinwech.neumunster.R;

public enum TripSupportActionIcon {
    CallDriver(R.drawable.ic_trip_support_action_call, R.drawable.ic_phone, "ts_action_call_driver"),
    Chat(R.drawable.ic_trip_support_action_chat, R.drawable.ic_contact, "ts_action_chat"),
    FAQ(R.drawable.ic_trip_support_action_faq, R.drawable.ic_faq, "ts_action_faq"),
    Web(R.drawable.ic_trip_support_action_mail, R.drawable.ic_email_us, "ts_native_web"),
    HelpCenter(R.drawable.ic_trip_support_action_faq, R.drawable.ic_help_center, "ts_action_help_center");

    /**
     * Drawable from the first constructor argument, returned by getIconResId; FAQ and HelpCenter
     * share the same one.
     */
    @DrawableRes
    private int mIconResId;
    /**
     * Drawable from the second constructor argument, returned by getLogoIconResId; each constant
     * has a different one.
     */
    private final int mLogoIconResId;
    /**
     * The string matched in forValue; it is private and has no getter.
     */
    private String mServerName;

    TripSupportActionIcon(@DrawableRes final int iconResId, @DrawableRes final int logoIconResId, @NonNull final String serverName) {
        mIconResId = iconResId;
        mLogoIconResId = logoIconResId;
        mServerName = serverName;
    }

    /**
     * Tries CallDriver, Chat, FAQ and Web by server name in that order. Anything else, including
     * "ts_action_help_center", an unknown name or null, returns HelpCenter.
     */
    @JsonCreator
    public static TripSupportActionIcon forValue(final String value) {
        if (CallDriver.isSameIcon(value)) {
            return CallDriver;
        } else if (Chat.isSameIcon(value)) {
            return Chat;
        } else if (FAQ.isSameIcon(value)) {
            return FAQ;
        } else if (Web.isSameIcon(value)) {
            return Web;
        } else {
            HelpCenter.isSameIcon(value);
            return HelpCenter;
        }
    }

    private boolean isSameIcon(String value) {
        return mServerName.equals(value);
    }

    @DrawableRes
    public int getIconResId() {
        return mIconResId;
    }

    @DrawableRes
    public int getLogoIconResId() {
        return mLogoIconResId;
    }
}
