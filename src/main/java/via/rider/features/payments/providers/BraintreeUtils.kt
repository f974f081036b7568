package via.rider.features.payments.providers

import android.content.Context
import com.braintreepayments.api.ThreeDSecureRequest

object BraintreeUtils {
    /** The return url scheme for [suffix]; null when the suffix is blank. */
    fun getRedirectSuffixUrl(context: Context, suffix: BraintreeRedirectSuffix): String? =
        suffix.suffix.takeIf { it.isNotBlank() }?.let { "${context.packageName}.$it" }

    fun createThreeDsRequest(nonce: String, amount: String): ThreeDSecureRequest =
        ThreeDSecureRequest().apply {
            setNonce(nonce)
            setAmount(amount)
            setVersionRequested(ThreeDSecureRequest.VERSION_2)
        }
}
