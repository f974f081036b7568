/*
 * Supplies UserPhotoRepository by passing the injected Context to
 * AppModule.provideUserPhotoRepository.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.repository.UserPhotoRepository;

public final class UserPhotoRepositoryFactory implements Factory<UserPhotoRepository> {
    private final AppModule appModule;
    private final Provider<Context> contextProvider;

    public UserPhotoRepositoryFactory(AppModule appModule, Provider<Context> contextProvider) {
        this.appModule = appModule;
        this.contextProvider = contextProvider;
    }

    @Override
    public UserPhotoRepository get() {
        // The Context is resolved at call time, so the factory itself can be built without
        // touching the Context provider.
        return provideUserPhotoRepository(appModule, contextProvider.get());
    }

    public static UserPhotoRepository provideUserPhotoRepository(AppModule appModule, Context context) {
        // A null repository from the module throws NullPointerException here.
        return Preconditions.checkNotNullFromProvides(appModule.provideUserPhotoRepository(context));
    }
}
