package via.rider.frontend

/** Calls that need a security (reCAPTCHA) token; value is the action name sent for it. */
enum class SecureRequestAction(val value: String) {
    ACTION_CREATE_PAYMENT_SESSION("create_payment_session"),
    ACTION_LOGIN("login"),
    ACTION_SIGN_UP("sign_up"),
}
