/*
 * Supplies a LoadingAccessibilityAnnouncer to Dagger by asking AppModule for one built from the
 * ViaRiderApplication taken from the injected provider. Each get() resolves the application again
 * and calls the module method anew, and nothing is cached here.
 */
package via.rider;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.common.accessibility.interactors.LoadingAccessibilityAnnouncer;

public final class AccessibilityInteractorFactory implements dagger.internal.Factory<LoadingAccessibilityAnnouncer> {
    private final AppModule module;
    private final Provider<ViaRiderApplication> applicationProvider;

    public AccessibilityInteractorFactory(AppModule module, Provider<ViaRiderApplication> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public LoadingAccessibilityAnnouncer get() {
        return provideAccessibilityInteractor(module, applicationProvider.get());
    }

    public static LoadingAccessibilityAnnouncer provideAccessibilityInteractor(AppModule module, ViaRiderApplication application) {
        // checkNotNullFromProvides throws a NullPointerException if the module method returns
        // null, so a null announcer fails at injection time rather than where it is later used.
        return Preconditions.checkNotNullFromProvides(module.provideAccessibilityInteractor(application));
    }
}
