package via.rider.analytics.usecase

import javax.inject.Inject
import via.rider.managers.ConfigManager

/**
 * Use case to check if AppsFlyer feature is enabled.
 */
class AppsflyerFeatureToggle @Inject constructor() {

    /**
     * Returns the AppsFlyer enabled status from FrameworkFlags.
     */
    fun isEnabled(): Boolean {
        // Read on every call and not cached, so each check sees the current flag.
        return ConfigManager.FrameworkFlags.isAppsFlyerEnabled()
    }
}
