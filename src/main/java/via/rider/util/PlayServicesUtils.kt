/*
 * Reports whether Google Play services are usable on the device.
 */
package via.rider.util

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object PlayServicesUtils {
    /**
     * Only SUCCESS counts as available. Any other status, such as an update being required, gives
     * false.
     */
    @JvmStatic
    fun isPlayServicesAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    /**
     * Same result as isPlayServicesAvailable.
     */
    @JvmStatic
    fun isAvailable(context: Context): Boolean = isPlayServicesAvailable(context)
}
