package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextLocaleStringFactory implements Factory<String> {
    /**
     * Despite the method name, this returns the user agent string from AppModule.
     */
    public static String provideLocaleString(AppModule appModule, Context context) {
        return Preconditions.d(appModule.provideUserAgent(context));
    }
}
