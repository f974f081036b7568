/*
 * Supplies an injected String from AppModule.provideDeviceName, computed from the ClientUtil that
 * the graph provides, such as the one from ViaUtilFactory.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.util.ClientUtil;

public final class UtilStringFactory implements Factory<String> {
    private final AppModule appModule;
    private final Provider<ClientUtil> clientUtilProvider;

    public UtilStringFactory(AppModule appModule, Provider<ClientUtil> clientUtilProvider) {
        this.appModule = appModule;
        this.clientUtilProvider = clientUtilProvider;
    }

    @Override
    public String get() {
        // ClientUtil is resolved on every call, before the module builds the String.
        return provideUtilString(appModule, clientUtilProvider.get());
    }

    public static String provideUtilString(AppModule appModule, ClientUtil clientUtil) {
        // A null String from the module is rejected with NullPointerException.
        return Preconditions.checkNotNullFromProvides(appModule.provideDeviceName(clientUtil));
    }
}
