/*
 * Gives a request's outcome as Loading, Success with its data, or Error with an optional
 * throwable; ErrorState is one kind of Error.
 */
package via.rider.features.common.viewmodel

/** The state of a request: in flight, answered, or failed. */
sealed class RequestState<T> {
    class Loading<T> : RequestState<T>() {
        /**
         * Every Loading equals every other one, whatever its T, which matches the fixed hash of 0.
         */
        override fun equals(other: Any?) = other is Loading<*>
        override fun hashCode() = 0
        override fun toString() = "Loading"
    }

    data class Success<T>(val data: T) : RequestState<T>() {
        val value: T get() = data
    }

    open class Error<T>(val error: Throwable?) : RequestState<T>() {
        override fun toString() = "Error($error)"
    }

    class ErrorState<T>(error: Throwable?) : Error<T>(error)
}
