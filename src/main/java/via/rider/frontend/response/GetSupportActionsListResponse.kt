/*
 * Returns the list of support actions the rider can choose from.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.support.SupportAction
import via.rider.infra.frontend.response.BaseResponse

/**
 * The actions list defaults to null, not empty.
 */
data class GetSupportActionsListResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("actions") val actions: List<SupportAction>? = null,
) : BaseResponse(uuid)
