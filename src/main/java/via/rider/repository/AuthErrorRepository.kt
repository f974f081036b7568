package via.rider.repository

import javax.inject.Inject
import javax.inject.Singleton
import via.rider.frontend.error.AuthError

/** The last AuthError the backend answered for a logged-in rider, kept until the login screen has shown it. */
@Singleton
class AuthErrorRepository @Inject constructor() {
    @Volatile
    private var error: AuthError? = null

    val authError: AuthError?
        get() = error

    fun setAuthError(authError: AuthError?) {
        error = authError
    }
}
