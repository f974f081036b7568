/*
 * Builds a PersonNameFormatter from Android Resources and the LocalRiderConfigurationRepository.
 * Both are resolved on each get() and passed through the static method to
 * AppModule.provideResourceProvider. A null return throws NullPointerException through
 * checkNotNullFromProvides.
 */
package via.rider;

import android.content.res.Resources;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.common.PersonNameFormatter;
import via.rider.repository.LocalRiderConfigurationRepository;

public final class RiderCommonFactory implements dagger.internal.Factory<PersonNameFormatter> {
    private final AppModule instance;
    private final Provider<Resources> resourcesProvider;
    /**
     * Fetched together with Resources on every call; nothing is held between calls.
     */
    private final Provider<LocalRiderConfigurationRepository> riderConfigurationRepositoryProvider;

    public RiderCommonFactory(AppModule instance, Provider<Resources> resourcesProvider, Provider<LocalRiderConfigurationRepository> riderConfigurationRepositoryProvider) {
        this.instance = instance;
        this.resourcesProvider = resourcesProvider;
        this.riderConfigurationRepositoryProvider = riderConfigurationRepositoryProvider;
    }

    @Override
    public PersonNameFormatter get() {
        // Resources go first, then the configuration repository, which is the order the module
        // method takes.
        return provideRiderCommon(instance, resourcesProvider.get(), riderConfigurationRepositoryProvider.get());
    }

    /**
     * The name says rider common, yet it calls provideResourceProvider and returns
     * PersonNameFormatter.
     */
    public static PersonNameFormatter provideRiderCommon(AppModule instance, Resources resources, LocalRiderConfigurationRepository riderConfigurationRepository) {
        return Preconditions.checkNotNullFromProvides(instance.provideResourceProvider(resources, riderConfigurationRepository));
    }
}
