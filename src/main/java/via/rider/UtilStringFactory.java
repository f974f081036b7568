package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.util.ClientUtil;

public final class UtilStringFactory implements Factory<String> {
    /**
     * The String here is the device name, which AppModule derives from ClientUtil.
     */
    public static String provideUtilString(AppModule appModule, ClientUtil clientUtil) {
        return Preconditions.d(appModule.provideDeviceName(clientUtil));
    }
}
