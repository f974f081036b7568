package via.rider.infra.frontend

/**
 * How a failed request is sent again: up to [maxRetries] more times, the first after
 * [initialDelay] seconds, each next delay [retryMultiplier] times the one before.
 */
class RetryPolicy private constructor(val initialDelay: Long, val maxRetries: Int, val retryMultiplier: Int) {
    /** Delay in milliseconds before retry number [retry] (1 for the first). */
    fun getDelayMillis(retry: Int): Long {
        var delay = initialDelay * 1000
        repeat(retry - 1) { delay *= retryMultiplier }
        return delay
    }

    class Builder {
        private var initialDelay = 1L
        private var maxRetries = 3
        private var retryMultiplier = 2

        fun withInitialDelay(seconds: Long) = apply { initialDelay = seconds }
        fun withMaxRetries(retries: Int) = apply { maxRetries = retries }
        fun withRetryMultiplier(multiplier: Int) = apply { retryMultiplier = multiplier }
        fun build() = RetryPolicy(initialDelay, maxRetries, retryMultiplier)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
