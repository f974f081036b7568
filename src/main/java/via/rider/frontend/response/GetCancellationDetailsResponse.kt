/*
 * Carries the server's cancellation details for a ride: the fee and the text explaining it, both
 * as display strings.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

data class GetCancellationDetailsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("cancellation") val cancellation: Cancellation? = null,
) : BaseResponse(uuid) {
    /**
     * Both texts default to null.
     */
    data class Cancellation(
        @JsonProperty("cancellation_fee") val cancellationFee: String? = null,
        @JsonProperty("fee_explanation") val feeExplanation: String? = null,
    )
}
