package via.sdk.consentmanager

/**
 * The app whose consent defaults are loaded; [appName] names its defaults file and overrides path.
 */
enum class AppType(val appName: String) {
    RIDER("rider"),
}
