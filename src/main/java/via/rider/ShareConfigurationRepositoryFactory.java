package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.repository.ShareConfigurationRepository;

public final class ShareConfigurationRepositoryFactory implements Factory<ShareConfigurationRepository> {
    /**
     * Stateless: the Context is forwarded to AppModule and nothing is cached in this class.
     */
    public static ShareConfigurationRepository provideShareConfigurationRepository(AppModule appModule, Context context) {
        return Preconditions.d(appModule.provideShareConfigurationRepository(context));
    }
}
