package via.rider.viewmodel

import via.rider.frontend.error.AccountInactiveError
import via.rider.frontend.error.UnsupportedAppVersion
import via.rider.infra.frontend.error.APIError

/**
 * Wrapper around an exception. When this wrapper is unwrapped via [InterceptedError.unwrap], a provided [onIntercept]
 * will be run before the wrapped exception is returned.
 */
sealed class InterceptedError<T: Throwable> private constructor(
    private val error: T,
    private val onIntercept: () ->Unit
) {
    /**
     * Unwraps the received exception, running [onIntercept] first.
     */
    fun unwrap(): T {
        // The callback runs on every unwrap call, so unwrapping twice runs it twice; if it throws,
        // the error is not returned.
        onIntercept()
        return error
    }

    /**
     * Wrapper around [AccountInactiveError] type exception.
     */
    class AccountInactiveWrapper(
        exception: AccountInactiveError,
        onExceptionIntercept: () -> Unit
    ): InterceptedError<AccountInactiveError>(exception, onExceptionIntercept)

    /**
     * Wrapper around [UnsupportedAppVersion] type exception.
     */
    class UnsupportedVersionWrapper(
        exception: UnsupportedAppVersion,
        onExceptionIntercept: () -> Unit
    ): InterceptedError<UnsupportedAppVersion>(exception, onExceptionIntercept)

    /**
     * Wrapper around [APIError] type exception.
     */
    class ApiErrorWrapper(
        exception: APIError,
        onExceptionIntercept: () -> Unit
    ): InterceptedError<APIError>(exception, onExceptionIntercept)

    /**
     * Catch-all wrapper around [Throwable] type exception.
     */
    class GenericErrorWrapper(
        exception: Throwable,
        onExceptionIntercept: () -> Unit
    ): InterceptedError<Throwable>(exception, onExceptionIntercept)

    /**
     * Branch order in create matters: a throwable matching several types gets the first matching
     * wrapper, and anything unmatched falls through to GenericErrorWrapper.
     */
    companion object Factory {

        /**
         * Creates an [InterceptedError] of the appropriate subtype according to received [Throwable] type.
         *
         * @param throwable the received [Throwable] to be wrapped.
         * @param onExceptionIntercept the callback to be triggered when the wrapped exception is unwrapped.
         *
         * @see [InterceptedError.unwrap]
         */
        fun create(throwable: Throwable, onExceptionIntercept: () -> Unit): InterceptedError<out Throwable> = when (throwable) {
            is UnsupportedAppVersion -> UnsupportedVersionWrapper(throwable, onExceptionIntercept)
            is AccountInactiveError -> AccountInactiveWrapper(throwable, onExceptionIntercept)
            is APIError -> ApiErrorWrapper(throwable, onExceptionIntercept)
            else -> GenericErrorWrapper(throwable, onExceptionIntercept)
        }
    }
}
