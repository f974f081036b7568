package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.repository.UserPhotoRepository;

public final class UserPhotoRepositoryFactory implements Factory<UserPhotoRepository> {
    /**
     * Forwards the Context to AppModule; this class keeps no fields or cached repository.
     */
    public static UserPhotoRepository provideUserPhotoRepository(AppModule appModule, Context context) {
        return Preconditions.d(appModule.provideUserPhotoRepository(context));
    }
}
