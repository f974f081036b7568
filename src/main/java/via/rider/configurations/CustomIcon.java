/*
 * Lists the map marker and logo icons, each bound to a default drawable resource id that
 * getDefaultRes returns.
 */
package via.rider.configurations;

import androidx.annotation.DrawableRes;

import hinwech.neumunster.R;

public enum CustomIcon {
    DESTINATION_PIN(R.drawable.ic_marker_top_destination),
    ORIGIN_PIN(R.drawable.ic_marker_top_origin),
    MARKER_DISABLED(R.drawable.ic_marker_top_disabled),
    PICKUP_MARKER(R.drawable.pickup_big),
    DROPOFF_MARKER(R.drawable.dropoff),
    VIA_EXPRESS_MARKER(R.drawable.via_express_marker),
    VIA_EXPRESS_DROPOFF_MARKER(R.drawable.via_express_dropoff_small),
    SHARED_TAXI_MARKER(R.drawable.taxi_shared_service_marker),
    MARKER_ORIGIN_TAXI(R.drawable.ic_marker_origin_taxi),
    VAN_MARKER(R.drawable.van_map_icon),
    TAXI_VAN_MARKER(R.drawable.ic_map_taxi_van_marker),
    PUBLIC_TRANSPORT_VAN_ICON(R.drawable.ic_public_transport_van_marker),
    APP_LOGO(R.drawable.app_logo),
    PUBLIC_TRANSPORT_MARKER(R.drawable.public_transport_marker);


    /**
     * Fixed for each constant by its declaration and never changed afterwards.
     */
    @DrawableRes private int defaultResNew;

    CustomIcon(@DrawableRes int defaultResNew) {
        this.defaultResNew = defaultResNew;
    }

    @DrawableRes
    public int getDefaultRes() {
        return defaultResNew;
    }
}
