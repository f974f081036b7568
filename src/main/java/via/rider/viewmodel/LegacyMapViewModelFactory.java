package via.rider.viewmodel;

import android.app.Application;

import dagger.internal.e;

/**
 * newInstance builds a new LegacyMapViewModel on every call and caches nothing.
 */
public final class LegacyMapViewModelFactory implements e<LegacyMapViewModel> {
    public static LegacyMapViewModel newInstance(Application application) { return new LegacyMapViewModel(application); }
}
