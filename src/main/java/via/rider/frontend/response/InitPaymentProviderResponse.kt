package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.payment.PaymentClientDataResult
import via.rider.infra.frontend.response.BaseResponse

/** The provider's client data for the rider's account, e.g. the client token Braintree's SDK starts with. */
data class InitPaymentProviderResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("result") val result: PaymentClientDataResult = PaymentClientDataResult(),
) : BaseResponse(uuid)
