package via.rider.features.authentication.login.domain

/** What the login screens ask of the singleton graph (LoginComponentProvider.loginComponent). */
interface DialogManagerProvider {
    /** Whether the phone login shows the SMS consent line. */
    fun isSmsConsentEnabled(): Boolean
}
