package via.rider.repository

import javax.inject.Inject
import javax.inject.Singleton
import via.rider.frontend.error.AuthError

/** The last authentication error a response carried, kept until the splash shows it and clears it. */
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
