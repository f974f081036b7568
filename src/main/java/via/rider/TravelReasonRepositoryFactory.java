/*
 * Supplies TravelReasonRepository by passing the injected Context to
 * AppModule.provideTravelReasonRepository.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.repository.TravelReasonRepository;

public final class TravelReasonRepositoryFactory implements Factory<TravelReasonRepository> {
    private final AppModule appModule;
    private final Provider<Context> contextProvider;

    public TravelReasonRepositoryFactory(AppModule appModule, Provider<Context> contextProvider) {
        this.appModule = appModule;
        this.contextProvider = contextProvider;
    }

    @Override
    public TravelReasonRepository get() {
        // Each get() resolves the Context and asks the module again; this factory holds no
        // repository of its own.
        return provideTravelReasonRepository(appModule, contextProvider.get());
    }

    public static TravelReasonRepository provideTravelReasonRepository(AppModule appModule, Context context) {
        // A null repository from the module is turned into NullPointerException.
        return Preconditions.checkNotNullFromProvides(appModule.provideTravelReasonRepository(context));
    }
}
