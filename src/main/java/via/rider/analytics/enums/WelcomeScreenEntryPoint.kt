package via.rider.analytics.enums

/**
 * Why the welcome screen was shown.
 */
enum class WelcomeScreenEntryPoint(val value: String) {
    Launch("launch"),
    Deeplink("deeplink"),
    Back("back"),
    AppSettings("app_settings"),
    Logout("logout"),
    AuthError("auth_error"),
}
