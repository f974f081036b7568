package via.rider.features.recaptcha

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.delay
import via.rider.infra.logging.ViaLogger

/**
 * Runs [block], trying again after a growing wait while [shouldRetry] accepts the failure and tries are
 * left; the last failure and the number of retries go to [onFailure], whose result is returned.
 */
suspend fun <T> executeRetry(
    block: suspend () -> T,
    message: String,
    onFailure: suspend (Exception, Int) -> T,
    shouldRetry: (Exception) -> Boolean,
    logger: ViaLogger,
    retryConfig: RetryConfig = RetryConfig.Default,
): T {
    var retries = 0
    var waitMillis = retryConfig.initialDelayMillis
    while (true) {
        try {
            return block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (retries >= retryConfig.maxRetries || !shouldRetry(e)) {
                logger.warning("$message failed after $retries retries", e)
                return onFailure(e, retries)
            }
            retries++
            logger.debug("$message failed, retry $retries in $waitMillis ms: ${e.message}")
            delay(waitMillis)
            waitMillis = (waitMillis * retryConfig.backoffFactor).toLong()
        }
    }
}

/** [executeRetry] whose [actionOnFail] gives the result once the tries are used up. */
suspend fun <T> retry(
    action: suspend () -> T,
    tag: String,
    actionOnFail: suspend (Exception) -> T,
    shouldRetry: (Exception) -> Boolean,
    logger: ViaLogger,
): T = executeRetry(action, tag, { e, _ -> actionOnFail(e) }, shouldRetry, logger)

/** [executeRetry] that rethrows the last failure after [actionOnFail] has seen it. */
suspend fun <T> retry(
    action: suspend () -> T,
    tag: String,
    actionOnFail: suspend (Exception) -> Unit,
    isRetryableException: (Exception) -> Boolean,
    logger: ViaLogger,
    retryConfig: RetryConfig,
): T = executeRetry(action, tag, { e, _ -> actionOnFail(e); throw e }, isRetryableException, logger, retryConfig)
