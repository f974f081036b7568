/*
 * Produces the reCAPTCHA site key and response token a WebView needs by requesting security
 * headers for a secure action. A disabled feature or a missing header is reported as a failed
 * Result.
 */
package via.rider.features.recaptcha

import javax.inject.Inject
import via.rider.features.authentication.AuthenticationSecurityClient
import via.rider.frontend.SecureRequestAction
import via.rider.infra.logging.ViaLogger

/**
 * Retrieves a fresh site key and recaptcha token from the security headers, so a WebView session can use them.
 */
class PrefetchWebViewRecaptchaUseCase @Inject constructor(
    private val isRecaptchaEnabledUseCase: IsRecaptchaEnabledUseCase,
    private val authenticationSecurityClient: AuthenticationSecurityClient,
) {
    /**
     * The action defaults to creating a payment session, and headers are requested for that
     * action, so other flows pass their own action value.
     */
    suspend operator fun invoke(
        action: String = SecureRequestAction.ACTION_CREATE_PAYMENT_SESSION.value,
    ): Result<WebViewRecaptchaData> {
        // Checked first so no headers are requested while reCAPTCHA is off; callers can detect
        // this case by the RecaptchaDisabledException type.
        if (!isRecaptchaEnabledUseCase.isEnabled()) {
            return Result.failure(RecaptchaDisabledException())
        }

        val securityHeaders = authenticationSecurityClient.getSecurityHeaders(action)
        val siteKey = securityHeaders["x-via-g-recaptcha-site-key"]
        val responseToken = securityHeaders["x-via-g-recaptcha-response"]

        // Blank counts as missing, so an empty header value fails the same way as an absent one.
        if (siteKey.isNullOrBlank() || responseToken.isNullOrBlank()) {
            LOGGER.warning("Recaptcha prefetch failed: missing site key or token in security headers")
            return Result.failure(IllegalStateException("Recaptcha token prefetch failed"))
        }

        return Result.success(
            WebViewRecaptchaData(
                siteKey = siteKey,
                token = responseToken,
            ),
        )
    }

    companion object {
        private val LOGGER = ViaLogger.getLogger(PrefetchWebViewRecaptchaUseCase::class.java)
    }
}
