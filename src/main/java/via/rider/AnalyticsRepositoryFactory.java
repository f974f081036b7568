package via.rider;

import android.content.Context;

import dagger.internal.i;

import via.rider.repository.AnalyticsRepository;

public final class AnalyticsRepositoryFactory implements dagger.internal.e<AnalyticsRepository> {
    /**
     * Static and stateless; the repository comes from the module's provideAnalyticsRepository for
     * this context.
     */
    public static AnalyticsRepository provideAnalyticsRepository(AppModule module, Context context) {
        return i.d(module.provideAnalyticsRepository(context));
    }
}
