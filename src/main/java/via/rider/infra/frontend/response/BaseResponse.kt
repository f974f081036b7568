package via.rider.infra.frontend.response

import com.fasterxml.jackson.annotation.JsonIgnore
import via.rider.infra.frontend.IBaseResponse

/** A backend response; every one carries the trace id (uuid) of the call that produced it. */
abstract class BaseResponse(private val responseUuid: String?) : IBaseResponse {
    @JsonIgnore
    fun getUUID(): String? = responseUuid
}
