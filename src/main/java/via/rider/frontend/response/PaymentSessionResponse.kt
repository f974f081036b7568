package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.payment.PaymentClientDataResult
import via.rider.infra.frontend.response.BaseResponse

/** A payment session opened with the provider: the client data (token, keys, amount, action) the app continues with. */
data class PaymentSessionResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("payment_client_data_result") val paymentClientDataResult: PaymentClientDataResult = PaymentClientDataResult(),
) : BaseResponse(uuid)
