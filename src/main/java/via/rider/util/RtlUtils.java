/*
 * Wraps text in Unicode directional marks as right-to-left. It reports RTL only when the default
 * BidiFormatter context is RTL and the rtl resource flag is true.
 */
package via.rider.util;

import android.content.Context;

import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;

import hinwech.neumunster.R;

public class RtlUtils {

    public static String wrapInRtl(String stringToWrap) {
        return BidiFormatter.getInstance().unicodeWrap(stringToWrap, TextDirectionHeuristicsCompat.RTL);
    }

    public static boolean isRtlEnabled(Context context) {
        return BidiFormatter.getInstance().isRtlContext() && context.getResources().getBoolean(R.bool.bool_rtl_enabled);
    }
}
