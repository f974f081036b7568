/*
 * Supplies android Resources to Dagger: get() takes a Context from its provider and returns
 * whatever AppModule.provideResources builds from it. If that is null, checkNotNullFromProvides
 * throws a NullPointerException.
 */
package via.rider;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ResourcesFactory implements dagger.internal.Factory<Resources> {
    private final AppModule module;
    private final Provider<Context> contextProvider;

    public ResourcesFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public Resources get() {
        return provideResources(module, contextProvider.get());
    }

    public static Resources provideResources(AppModule module, Context context) {
        return Preconditions.checkNotNullFromProvides(module.provideResources(context));
    }
}
