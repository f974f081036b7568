/*
 * Puts proposalId into FieldsReq's map under proposal_id, with the rider, city and client details.
 */
package via.rider.frontend.request.body

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails

class PassengersTypesRequestBody(whoAmI: WhoAmI?, cityId: Long?, clientDetails: ClientDetails?, proposalId: Long?) :
    FieldsReq(whoAmI, cityId, clientDetails, mapOf("proposal_id" to proposalId))
