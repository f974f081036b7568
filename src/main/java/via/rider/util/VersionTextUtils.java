/*
 * Fills the version_new_style string with the version name and build number.
 */
package via.rider.util;

import android.content.Context;

import hinwech.neumunster.R;

public class VersionTextUtils {

    public static String getVersionText(Context context) {
        return context.getString(R.string.version_new_style, ClientUtil.getVersionName(context), ClientUtil.getBuildNumber(context));
    }
}
