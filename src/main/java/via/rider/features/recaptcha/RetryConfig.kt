package via.rider.features.recaptcha

/** How often and how fast a failing call is tried again: the first wait, doubled after every try. */
sealed class RetryConfig(val maxRetries: Int, val initialDelayMillis: Long, val backoffFactor: Double) {
    object Default : RetryConfig(maxRetries = 3, initialDelayMillis = 500L, backoffFactor = 2.0)
}
