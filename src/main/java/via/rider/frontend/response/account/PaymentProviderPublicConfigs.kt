package via.rider.frontend.response.account

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

data class PaymentProviderPublicConfigs(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("payment_provider_public_configs") val paymentProviderPublicConfigs: Map<String, Any?>? = null,
) : BaseResponse(uuid)
