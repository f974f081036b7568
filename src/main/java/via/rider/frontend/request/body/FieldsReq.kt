package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonAnyGetter
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails

/** A whos_asking body with the request's own fields written beside the common ones; null fields are left out. */
open class FieldsReq(whoAmI: WhoAmI?, cityId: Long?, clientDetails: ClientDetails?, fields: Map<String, Any?> = emptyMap()) :
    WhosAskingReq(whoAmI, cityId, clientDetails) {
    @get:JsonAnyGetter
    val fields: Map<String, Any?> = fields.filterValues { it != null }
}
