package via.rider.features.debug.settings.repository

/** Developer overrides of the app's settings (see [PreferenceKey]). */
interface DevSettingsRepository {
    /** The sub-service a developer forces instead of the rider's; null without an override. */
    fun getDevOverrideSubService(): String?

    /** The app id a developer sends instead of the package name; null without an override. */
    fun getCustomAppId(): String?
}
