/*
 * Retrofit service for the JWT endpoints under /ops/rider/auth. exchangeToken and refreshToken
 * each post a body and return the parsed response, and as suspend calls they throw on a non-2xx
 * reply instead of returning.
 */
package via.rider.features.authentication.jwt.data.network

import retrofit2.http.Body
import retrofit2.http.POST
import via.rider.features.authentication.jwt.data.network.model.ExchangeTokenRequestBody
import via.rider.features.authentication.jwt.data.network.model.ExchangeTokenResponse
import via.rider.features.authentication.jwt.data.network.model.RefreshTokenRequestBody
import via.rider.features.authentication.jwt.data.network.model.RefreshTokenResponse

interface JwtRefreshApi {
    @POST("/ops/rider/auth/exchange-token")
    suspend fun exchangeToken(@Body body: ExchangeTokenRequestBody): ExchangeTokenResponse

    @POST("/ops/rider/auth/refresh-token")
    suspend fun refreshToken(@Body body: RefreshTokenRequestBody): RefreshTokenResponse
}
