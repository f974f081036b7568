/*
 * Builds reCAPTCHA headers for outgoing requests by loading a site key, obtaining a client for it
 * and requesting a token, with retries on transient errors. Both public entry points feed
 * fetchRecaptchaHeaders and differ only in how the analytics context is built. A token yields a
 * site-key header and a response header. A blank key, a missing client or a final token failure
 * yields an empty map, so callers must treat missing headers as normal. Success and final failure
 * are each reported to the analytics tracker.
 */
package via.rider.features.recaptcha

import android.app.Application
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaClient
import com.google.android.recaptcha.RecaptchaErrorCode
import com.google.android.recaptcha.RecaptchaException
import dagger.Lazy
import okhttp3.Request
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.analytics.SuccessEventFactory
import via.rider.features.authentication.AuthenticationSecurityClient
import via.rider.features.common.analytics.AnalyticsEventFactory
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.AccessibilityUtils

/**
 * Recaptcha implementation of [AuthenticationSecurityClient]
 */
class RecaptchaAuthenticationSecurityClient(
    private val application: Application,
    private val loadRecaptchaUseCase: RecaptchaKeyProvider,
    private val clientProvider: RecaptchaClientProvider,
    private val tokenExecutor: RecaptchaTokenExecutor,
    private val analyticsTracker: Lazy<AnalyticsTracker>
) : AuthenticationSecurityClient {

    companion object {
        private val logger = ViaLogger.getLogger(RecaptchaAuthenticationSecurityClient::class.java)

        /**
         * Whether a failed recaptcha call is worth retrying
         */
        fun shouldRetry(error: Exception): Boolean =
            when (error) {
                is RecaptchaException -> {
                    // Network, timeout, internal and unknown errors are treated as transient and
                    // can be retried.
                    when (error.errorCode) {
                        RecaptchaErrorCode.UNKNOWN_ERROR,
                        RecaptchaErrorCode.NETWORK_ERROR,
                        RecaptchaErrorCode.INVALID_TIMEOUT,
                        RecaptchaErrorCode.NO_NETWORK_FOUND,
                        RecaptchaErrorCode.INTERNAL_ERROR -> true

                        // Key, key-type, package-name and action errors come from configuration,
                        // so repeating the call would fail the same way.
                        RecaptchaErrorCode.INVALID_SITEKEY,
                        RecaptchaErrorCode.INVALID_KEYTYPE,
                        RecaptchaErrorCode.INVALID_PACKAGE_NAME,
                        RecaptchaErrorCode.INVALID_ACTION -> false
                    }
                }

                else -> false
            }
    }

    /**
     * Returns an empty map instead of throwing on each failure path, so the request is still made,
     * just without reCAPTCHA headers.
     */
    private suspend fun fetchRecaptchaHeaders(
        action: String?,
        analyticsContext: RecaptchaAnalyticsContext
    ): Map<String, String> {
        val siteKey = loadRecaptchaUseCase.getRecaptchaKey()
        // A blank key returns early, so no client is created and no analytics event is sent.
        if (siteKey.isBlank()) {
            return emptyMap()
        }

        // The client provider gets the same retry rule as token execution; a null client means no
        // headers.
        val recaptchaClient = clientProvider.fetchClient(
            application,
            siteKey,
            { shouldRetry(it) },
            analyticsContext
        ) ?: return emptyMap()

        // Captured once, before any attempt, so the failure event's start time covers all retries
        // rather than only the last attempt.
        val requestStartTime = System.currentTimeMillis()

        // The map built by onFailure becomes the result when retrying gives up, which is the empty
        // map.
        return executeRetry(
            block = {
                val token = recaptchaClient.executeRecaptcha(action)
                logger.debug("Recaptcha token received for action: $action")
                trackTokenSuccess(analyticsContext)
                mapOf(
                    "x-via-g-recaptcha-site-key" to siteKey,
                    "x-via-g-recaptcha-response" to token
                )
            },
            message = "Recaptcha token generation for action: $action",
            onFailure = { exception, retries ->
                logger.error("Failed to get recaptcha token after $retries retries, failing the request")
                trackTokenFailure(analyticsContext, exception, retries, requestStartTime)
                emptyMap<String, String>()
            },
            shouldRetry = { exception ->
                shouldRetry(exception)
            },
            logger = logger
        )
    }

    /**
     * A null action falls back to the LOGIN action; any other value, such as "pay", becomes
     * RecaptchaAction.custom("pay").
     */
    private suspend fun RecaptchaClient.executeRecaptcha(action: String?): String =
        tokenExecutor.execute(
            this,
            action?.let { RecaptchaAction.custom(it) } ?: RecaptchaAction.LOGIN
        )

    /**
     * The tracker is resolved through Lazy only when an event is actually sent.
     */
    private fun trackTokenFailure(
        analyticsContext: RecaptchaAnalyticsContext,
        ex: Exception,
        count: Int,
        requestStartTime: Long
    ) = analyticsTracker.get().track(
        AnalyticsEventFactory.tokenFailureEvent(
            "recaptcha_token",
            count,
            requestStartTime,
            analyticsContext,
            ex
        )
    )

    /**
     * The success event also records whether the voice-over accessibility setting is on.
     */
    private fun trackTokenSuccess(analyticsContext: RecaptchaAnalyticsContext) =
        analyticsTracker.get().track(
            SuccessEventFactory.createEvent(
                "recaptcha_token",
                analyticsContext,
                AccessibilityUtils.isVoiceOverEnabled()
            )
        )

    override suspend fun getRecaptchaHeaders(action: String): Map<String, String> {
        // The action string is used both for the token and to build the payment web view analytics
        // context.
        return fetchRecaptchaHeaders(action, RecaptchaAnalyticsContext.forPaymentWebView(action))
    }

    override suspend fun getRecaptchaHeadersForRequest(
        action: String?,
        request: Request
    ): Map<String, String> {
        // The analytics context is derived from the outgoing request, while the action may be
        // null.
        return fetchRecaptchaHeaders(action, RecaptchaAnalyticsContext.fromRequest(request))
    }
}
