/*
 * Lists the card number prefixes the server sends for commuter benefits.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/**
 * The JVM getter is named getCBBins instead of the default getCbBins.
 */
data class GetCommuterBenefitsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("cb_bins") @get:JvmName("getCBBins") val cbBins: List<String>? = null,
) : BaseResponse(uuid)
