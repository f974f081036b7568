/*
 * Holds shared defaults: a location with both coordinates at zero, a 120-second timeout, scale
 * factors from 0.0 to 1.0, and Long sentinels kept in a nested class.
 */
package via.rider;

import via.rider.frontend.entity.location.ViaLatLng;

public class AppConstants {

    public static final ViaLatLng DEFAULT_LOCATION = new ViaLatLng(0.0, 0.0);

    public static final Integer DEFAULT_TIMEOUT_SECONDS = 120;

    public static final Float DEFAULT_SCALE = 1.0f;
    public static final Float MIN_SCALE = 0.0f;
    public static final Float HALF_SCALE= 0.5f;
    // Alpha of a control drawn half transparent, such as a disabled icon.
    public static final Double HALF_TRANSPARENT_ALPHA_VALUE = 0.5;
    public static final Float LOW_SCALE= 0.2f;

    public static String successModel = "success_model";

    public static class LongConstants {

        /**
         * Boxed Long sentinel for a missing id; compare it with equals, not ==.
         */
        public static final Long NO_ID = -1L;
        public static final Long RETRY_LIMIT = 4L;
    }
}
