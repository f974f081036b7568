package via.rider.features.common.viewmodel

/** The state of data a screen loads: loading, loaded, or failed. */
sealed class ViewState<T> {
    open val data: T? get() = null

    class Loading<T> : ViewState<T>() {
        override fun equals(other: Any?) = other is Loading<*>
        override fun hashCode() = 0
        override fun toString() = "Loading"
    }

    data class Success<T>(override val data: T) : ViewState<T>() {
        val value: T get() = data

        fun unwrapped(): T = data
    }

    data class ErrorState<T>(val error: Throwable?) : ViewState<T>()
}
