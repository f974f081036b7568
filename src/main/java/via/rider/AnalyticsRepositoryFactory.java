/*
 * Supplies an AnalyticsRepository to Dagger: get() pulls a Context from its provider and passes
 * it, with the stored AppModule, to the static provideAnalyticsRepository, which delegates to the
 * module and rejects a null result.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.repository.AnalyticsRepository;

public final class AnalyticsRepositoryFactory implements dagger.internal.Factory<AnalyticsRepository> {
    private final AppModule module;
    private final Provider<Context> contextProvider;

    public AnalyticsRepositoryFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public AnalyticsRepository get() {
        // The Context is fetched on every call, so the provider decides which instance each
        // repository is built from.
        return provideAnalyticsRepository(module, contextProvider.get());
    }

    public static AnalyticsRepository provideAnalyticsRepository(AppModule module, Context context) {
        return Preconditions.checkNotNullFromProvides(module.provideAnalyticsRepository(context));
    }
}
