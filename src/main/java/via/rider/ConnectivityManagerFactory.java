package via.rider;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConnectivityManagerFactory implements Factory<ConnectivityManager> {
    /**
     * The ConnectivityManager comes from AppModule using the passed Context; nothing is held here.
     */
    public static ConnectivityManager provideConnectivityManager(AppModule appModule, Context context) {
        return Preconditions.d(appModule.provideConnectivityManager(context));
    }
}
