package via.rider.features.authentication.jwt.domain

import via.rider.features.authentication.jwt.data.network.model.RiderTokens
import via.rider.frontend.entity.auth.WhoAmI

/**
 * The rider's JWT session: the id (access) token and refresh token kept in storage, and the rider id
 * they carry.
 */
interface JwtRepository {
    fun getAccessToken(): String?

    fun clearTokens()

    fun getTokenRefreshRange(): LongRange

    suspend fun exchangeLegacyToken(whoAmI: WhoAmI)

    suspend fun requestNewTokens(): RiderTokens?

    fun storeTokens(tokens: RiderTokens?)

    val riderId: String?

    /** The id token is the access token sent with requests. */
    fun getIdToken(): String? = getAccessToken()

    fun clear() = clearTokens()

    suspend fun refreshTokens(): RiderTokens? = requestNewTokens()

    fun saveTokens(tokens: RiderTokens?) = storeTokens(tokens)

    fun saveRiderTokens(tokens: RiderTokens?) = storeTokens(tokens)
}
