package via.rider;

import android.content.Context;

import dagger.internal.i;

public final class ContextStringFactory implements dagger.internal.e<String> {
    /**
     * The String provided here is the application name, read through the given context.
     */
    public static String provideContextString(AppModule module, Context context) {
        return i.d(module.provideApplicationName(context));
    }
}
