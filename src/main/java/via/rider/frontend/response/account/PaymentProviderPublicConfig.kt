package via.rider.frontend.response.account

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** One provider's public settings: the key its client SDK is initialised with and the merchant account it acts for. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PaymentProviderPublicConfig(
    @JsonProperty("account_id") val accountId: String? = null,
    @JsonProperty("client_sdk_publish_key") val clientSdkPublishKey: String? = null,
) : Serializable
