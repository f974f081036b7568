/*
 * Builds LegacyMapViewModel instances for Dagger. Each get call asks the provider for an
 * Application and hands it to newInstance, which constructs a new view model every time.
 */
package via.rider.viewmodel;

import android.app.Application;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class LegacyMapViewModelFactory implements Factory<LegacyMapViewModel> {
    private final Provider<Application> applicationProvider;

    public LegacyMapViewModelFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    @Override
    public LegacyMapViewModel get() {
        return newInstance(applicationProvider.get());
    }

    public static LegacyMapViewModel newInstance(Application application) { return new LegacyMapViewModel(application); }
}
