package via.rider;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.i;

public final class ResourcesFactory implements dagger.internal.e<Resources> {
    /**
     * The Resources come from the module, read through the given context.
     */
    public static Resources provideResources(AppModule module, Context context) {
        return i.d(module.provideResources(context));
    }
}
