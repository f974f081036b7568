/*
 * Supplies Android's ConnectivityManager by handing the injected Context to
 * AppModule.provideConnectivityManager. No instance is held here, so each get() asks the module
 * again.
 */
package via.rider;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ConnectivityManagerFactory implements Factory<ConnectivityManager> {
    private final AppModule appModule;
    private final Provider<Context> contextProvider;

    public ConnectivityManagerFactory(AppModule appModule, Provider<Context> contextProvider) {
        this.appModule = appModule;
        this.contextProvider = contextProvider;
    }

    @Override
    public ConnectivityManager get() {
        return provideConnectivityManager(appModule, contextProvider.get());
    }

    public static ConnectivityManager provideConnectivityManager(AppModule appModule, Context context) {
        // A null from the module throws NullPointerException here instead of being injected into a
        // consumer.
        return Preconditions.checkNotNullFromProvides(appModule.provideConnectivityManager(context));
    }
}
