package via.rider.features.authentication.jwt.exception

import via.rider.infra.frontend.error.APIError

/** A token refresh the server refused or that never reached it; [isRetryable] tells whether to try again. */
class TokenRefreshFailedException(
    val isRetryable: Boolean,
    val errorMessage: String? = null,
    val httpErrorResponse: String? = null,
) : APIError(errorMessage ?: httpErrorResponse ?: "Token refresh failed")
