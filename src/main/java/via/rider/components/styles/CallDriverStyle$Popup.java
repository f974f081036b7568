/*
 * Holds, for each ride supplier, the resource ids that style the confirmation popup shown before
 * calling a driver. Callers pick an entry with getCallDriverStyle and then read its icon, message,
 * button colour and button text ids through the getters. The entries hold only final fields, so
 * they carry no changing state.
 */
package via.rider.components.styles;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import hinwech.neumunster.R;

import via.rider.frontend.entity.ride.RideSupplier;

public enum CallDriverStyle$Popup {
    CALL_VIA_DRIVER(
            RideSupplier.VIA,
            R.drawable.ic_history_driver,
            R.string.call_driver_confirmation,
            R.drawable.ic_call_driver_phone,
            R.color.main_screen_bg,
            R.string.call_driver_positive,
            R.color.white
    ),
    /**
     * Shares every resource id with CALL_VIA_DRIVER; only the supplier differs, so either entry
     * can be restyled here without touching the other.
     */
    CALL_FLEX_DRIVER(
            RideSupplier.FLEX,
            R.drawable.ic_history_driver,
            R.string.call_driver_confirmation,
            R.drawable.ic_call_driver_phone,
            R.color.main_screen_bg,
            R.string.call_driver_positive,
            R.color.white
    ),
    ;

    private final RideSupplier rideSupplier;
    private final int driverIconId;
    private final int messageId;
    private final int phoneIconId;
    private final int buttonColorId;
    private final int buttonTextId;
    private final int buttonTextColorId;

    /**
     * The argument order must match the field order: driver icon, message, phone icon, button
     * colour, button text, button text colour. The annotations check only the resource type, so
     * swapping two ids of the same kind would not be caught.
     */
    CallDriverStyle$Popup(RideSupplier rideSupplier,
                       @DrawableRes int driverIconId,
                       @StringRes int messageId,
                       @DrawableRes int phoneIconId,
                       @ColorRes int buttonColorId,
                       @StringRes int buttonTextId,
                       @ColorRes int buttonTextColorId) {
        this.rideSupplier = rideSupplier;
        this.driverIconId = driverIconId;
        this.messageId = messageId;
        this.phoneIconId = phoneIconId;
        this.buttonColorId = buttonColorId;
        this.buttonTextId = buttonTextId;
        this.buttonTextColorId = buttonTextColorId;
    }

    @NonNull
    public static CallDriverStyle$Popup getCallDriverStyle(RideSupplier rideSupplier) {
        // Any supplier other than FLEX, including null, falls back to the VIA style, so the result
        // is never null.
        if (rideSupplier == RideSupplier.FLEX) {
            return CALL_FLEX_DRIVER;
        } else {
            return CALL_VIA_DRIVER;
        }
    }


    @ColorRes
    public int getButtonColorId() {
        return buttonColorId;
    }

    @ColorRes
    public int getButtonTextColorId() {
        return buttonTextColorId;
    }

    @StringRes
    public int getButtonTextId() {
        return buttonTextId;
    }

    @DrawableRes
    public int getDriverIconId() {
        return driverIconId;
    }

    @StringRes
    public int getMessageId() {
        return messageId;
    }

    @DrawableRes
    public int getPhoneIconId() {
        return phoneIconId;
    }

    @NonNull
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }
}
