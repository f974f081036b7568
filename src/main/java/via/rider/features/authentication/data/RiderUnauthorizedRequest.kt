/*
 * Snapshot for an unauthorized-rider report; whoAmI stays null for JWT-authenticated riders.
 */
package via.rider.features.authentication.data

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails

data class RiderUnauthorizedRequest(
    val cityId: Long,
    val jwtAuthenticated: Boolean,
    val whoAmI: WhoAmI?,
    val jwtRiderId: String?,
    val email: String?,
    val clientDetails: ClientDetails
)
