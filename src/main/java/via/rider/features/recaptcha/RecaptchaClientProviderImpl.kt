/*
 * Lazily fetches one reCAPTCHA client and caches it for later calls. A volatile field is checked
 * before and after taking a coroutine mutex, so concurrent callers start only one fetch. The fetch
 * runs through executeRetry with the caller's shouldRetry predicate. Success and final failure
 * each send an analytics event through the lazily resolved tracker. A failed fetch returns null
 * and leaves the cache empty, so the next call tries again.
 */
package via.rider.features.recaptcha

import android.app.Application
import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaClient
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.analytics.ClientEventFactory
import via.rider.features.common.analytics.AnalyticsEventFactory
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.AccessibilityUtils

internal class RecaptchaClientProviderImpl(
  private val analyticsTracker: dagger.Lazy<AnalyticsTracker>,
) : RecaptchaClientProvider {

    /**
     * Volatile makes the write done under the lock visible to the unlocked fast-path read on other
     * threads.
     */
    @Volatile
    private var cachedClient: RecaptchaClient? = null
    /**
     * A Mutex suspends waiting coroutines instead of blocking their threads.
     */
    private val fetchMutex = Mutex()

    override suspend fun fetchClient(
        application: Application,
        siteKey: String,
        shouldRetry: (Exception) -> Boolean,
        analyticsContext: RecaptchaAnalyticsContext,
    ): RecaptchaClient? {
        // Fast path: return cached client without locking
        cachedClient?.let { return it }

        // Slow path: use mutex to prevent concurrent initialization
        fetchMutex.withLock {
            // Double-check after acquiring lock - another coroutine might have initialized it
            cachedClient?.let { return it }

            logger.debug("Fetching Recaptcha client")
            // Captured once before any attempt, so the failure event gets the time the whole retry
            // sequence started, not the time of the last attempt.
            val requestStartTime = System.currentTimeMillis()
            // The success event is sent inside the block, before caching. The null returned by
            // onFailure becomes the overall result once retries stop.
            val client = executeRetry(
                block = {
                    logger.info("Initialising Recaptcha client")
                    val fetchedClient = Recaptcha.fetchClient(application, siteKey)
                    logger.info("Recaptcha client initialised successfully")
                    sendInitSuccessEvent(analyticsContext)
                    fetchedClient
                },
                message = "Recaptcha client loading",
                onFailure = { ex: Exception, retryCount: Int ->
                    logger.error("Failed to initialize recaptcha after $retryCount retries")
                    sendInitFailureEvent(analyticsContext, ex, retryCount, requestStartTime)
                    null
                },
                shouldRetry = { shouldRetry(it) },
                logger,
            )

            // Only cache if the request succeeded (non-null)
            if (client != null) {
                cachedClient = client
                logger.debug("Recaptcha client cached successfully")
            } else {
                logger.warning("Recaptcha client initialization failed, not caching (will retry on next call)")
            }

            // Returning from inside withLock still releases the mutex.
            return client
        }
    }

    private fun sendInitFailureEvent(
        analyticsContext: RecaptchaAnalyticsContext,
        ex: Exception,
        retryCount: Int,
        requestStartTime: Long,
    ) {
        // The Dagger Lazy resolves the tracker only when an event is first sent.
        analyticsTracker.get().track(
            AnalyticsEventFactory.createEvent(
                "recaptcha_client",
                retryCount,
                requestStartTime,
                analyticsContext,
                ex,
            ),
        )
    }

    private fun sendInitSuccessEvent(analyticsContext: RecaptchaAnalyticsContext) {
        analyticsTracker.get().track(
            ClientEventFactory.createEvent(
                "recaptcha_client",
                analyticsContext,
                AccessibilityUtils.isVoiceOverEnabled(),
            ),
        )
    }

    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(RecaptchaAuthenticationSecurityClient::class.java)
    }
}
