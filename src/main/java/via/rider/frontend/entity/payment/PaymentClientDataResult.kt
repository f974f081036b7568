/*
 * Client-side payment data from the server: amount, nonce, provider secrets, tokens and keys,
 * currency, type, web verification state, API URL, session, terminal, locale and a 3DS skip flag.
 * payment_action is kept as a raw JSON tree, so any shape passes through untyped. Every field is
 * nullable and defaults to null.
 */
package via.rider.frontend.entity.payment

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.JsonNode
import java.io.Serializable

data class PaymentClientDataResult(
    @JsonProperty("amount") val amount: String? = null,
    @JsonProperty("nonce") val nonce: String? = null,
    @JsonProperty("client_secret") val clientSecret: String? = null,
    @JsonProperty("client_token") val clientToken: String? = null,
    @JsonProperty("setup_intent_id") val setupIntentId: String? = null,
    @JsonProperty("client_encryption_key") val clientEncryptionKey: String? = null,
    @JsonProperty("currency_name") val currencyName: String? = null,
    @JsonProperty("payment_type") val paymentType: String? = null,
    @JsonProperty("payment_action") val paymentAction: JsonNode? = null,
    @JsonProperty("webview_state") val webViewState: WebVerificationState? = null,
    @JsonProperty("api_url") val apiUrl: String? = null,
    @JsonProperty("payment_session") val paymentSession: String? = null,
    @JsonProperty("terminal_number") val terminalNumber: String? = null,
    @JsonProperty("provider_locale") val providerLocale: String? = null,
    @JsonProperty("skip_3ds") val skip3ds: Boolean? = null
) : Serializable {
    /**
     * A missing skip_3ds counts as false, so 3DS is skipped only when the server sends true.
     */
    fun shouldSkip3ds(): Boolean = skip3ds == true
}
