package via.rider.model

/** How the rider got signed in, as reported to analytics. */
enum class LoginTypeForAnalytics(val value: String) {
    SIGNIN("signin"),
    SIGNUP("signup"),
    AUTO("auto"),
}
