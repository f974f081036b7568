package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails

/** A body that says who asks (whos_asking, left out for JWT riders) and for which city. */
abstract class WhosAskingReq(
    @get:JsonInclude(JsonInclude.Include.NON_NULL) @get:JsonProperty("whos_asking") val whoAmI: WhoAmI?,
    @get:JsonInclude(JsonInclude.Include.NON_NULL) @get:JsonProperty("city_id") val cityId: Long?,
    clientDetails: ClientDetails?,
) : BaseReq(clientDetails) {
    @get:JsonInclude(JsonInclude.Include.NON_NULL)
    @get:JsonProperty("supported_features")
    var supportedFeatures: List<String>? = null
}
