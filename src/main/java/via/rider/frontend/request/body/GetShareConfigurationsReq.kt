/*
 * A FieldsReq with no extra keys, carrying only the common whoAmI, city and client fields.
 */
package via.rider.frontend.request.body

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails

class GetShareConfigurationsReq(whoAmI: WhoAmI?, cityId: Long?, clientDetails: ClientDetails?) : FieldsReq(whoAmI, cityId, clientDetails)
