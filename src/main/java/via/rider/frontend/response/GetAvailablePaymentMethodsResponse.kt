package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.frontend.entity.payment.PaymentProviderType
import via.rider.infra.frontend.response.BaseResponse

/** The payment methods the rider may add in the city, and the provider that serves methods naming none. */
data class GetAvailablePaymentMethodsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("available_payment_methods_details") val availablePaymentMethodsDetails: List<PaymentMethodInfo> = emptyList(),
    @JsonProperty("payment_provider") val paymentProviderType: PaymentProviderType? = null,
) : BaseResponse(uuid)
