package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextStringFactory2 implements Factory<String> {
    /**
     * Returns the version name from AppModule, whatever the class name suggests.
     */
    public static String provideString(AppModule appModule, Context context) {
        return Preconditions.d(appModule.provideVersionName(context));
    }
}
