package via.rider.frontend.error

/**
 * The session is no longer valid. errorMessage is the server text to show at logout; apiPath the
 * call that failed.
 */
class AuthError @JvmOverloads constructor(
    message: String?,
    val errorMessage: String?,
    var apiPath: String? = null,
) : TException(message, "AuthError")
