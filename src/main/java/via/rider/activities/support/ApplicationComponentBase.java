package via.rider.activities.support;

import via.rider.AppComponent;

/** Injects the support action screen; also tells whether the support screen offers the city's actions. */
public interface ApplicationComponentBase {
    void injectSupportActionActivity(SupportActionActivity activity);

    static boolean showAdditionalSupportOptions() {
        return AppComponent.getAppComponent().getLocalFeatureToggleRepository().showAdditionalSupportOptions();
    }
}
