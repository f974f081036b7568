package via.rider.util

import via.rider.infra.frontend.error.APIError

object ApiErrorUtils {
    @JvmStatic
    fun isApiError(error: Throwable?): Boolean = error is APIError

    /** Only API errors are handled by the error listeners; other failures are not theirs. */
    @JvmStatic
    fun shouldHandleError(error: Throwable?): Boolean = isApiError(error)
}
