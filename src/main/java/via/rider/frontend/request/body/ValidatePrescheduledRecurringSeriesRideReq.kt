/*
 * Forwards a field map built by the caller to FieldsReq unchanged, together with the rider, city
 * and client details.
 */
package via.rider.frontend.request.body

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails

class ValidatePrescheduledRecurringSeriesRideReq(whoAmI: WhoAmI?, cityId: Long?, clientDetails: ClientDetails?, fields: Map<String, Any?>) :
    FieldsReq(whoAmI, cityId, clientDetails, fields)
