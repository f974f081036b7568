package via.rider.frontend.network

/**
 * The outcome of a backend call for coroutine callers: the parsed response, or the failure.
 */
sealed class NetworkResult<out T> {
    data class Success<out T>(val response: T) : NetworkResult<T>() {
        val result: T get() = response
    }

    data class Failure<out T> @JvmOverloads constructor(val exception: Throwable? = null) : NetworkResult<T>()

    fun onSuccess(block: (Success<@UnsafeVariance T>) -> Unit): NetworkResult<T> {
        if (this is Success) block(this)
        return this
    }

    fun onFailure(block: (Failure<@UnsafeVariance T>) -> Unit): NetworkResult<T> {
        if (this is Failure) block(this)
        return this
    }
}
