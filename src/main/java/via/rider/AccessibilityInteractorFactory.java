package via.rider;

import dagger.internal.i;

import via.rider.common.accessibility.interactors.LoadingAccessibilityAnnouncer;

public final class AccessibilityInteractorFactory implements dagger.internal.e<LoadingAccessibilityAnnouncer> {
    /**
     * The module receives the application object itself, not a plain Context.
     */
    public static LoadingAccessibilityAnnouncer provideAccessibilityInteractor(AppModule module, ViaRiderApplication application) {
        return i.d(module.provideAccessibilityInteractor(application));
    }
}
