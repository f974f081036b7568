/*
 * Reads the battery charge from the system BatteryManager through the application context, giving
 * its capacity property as a percentage, or null when the service is unavailable.
 */
package via.rider.util;

import android.content.Context;
import android.os.BatteryManager;

import via.rider.ViaRiderApplication;

public class BatteryUtils {

    public static Integer getBatteryLevel() {
        BatteryManager batteryManager = (BatteryManager) ViaRiderApplication.getInstance2().getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager != null) {
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        return null;
    }
}
