/*
 * Holds an account response and its city as one result.
 */
package via.rider.features.signup.usecase

import via.rider.frontend.entity.location.CityInfo
import via.rider.frontend.response.GetAccountResponse

data class AccountAndCityResult(
    val accountResponse: GetAccountResponse,
    val city: CityInfo
)
