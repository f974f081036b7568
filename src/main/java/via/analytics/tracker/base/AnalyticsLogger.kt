package via.analytics.tracker.base

/**
 * Logging used by the analytics library; the app adapts it to its own logger.
 */
interface AnalyticsLogger {
    fun verbose(msg: String?)
    fun error(msg: String?, throwable: Throwable? = null)
    fun warning(msg: String?, throwable: Throwable? = null)
    fun debug(msg: String?)
    fun info(msg: String?)
}
