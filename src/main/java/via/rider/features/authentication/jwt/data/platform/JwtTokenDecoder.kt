/*
 * Reads single claims out of a JWT string with the Auth0 JWT library and returns each as a
 * nullable value. Any parse or lookup failure is logged and comes back as null instead of being
 * thrown.
 */
package via.rider.features.authentication.jwt.data.platform

import javax.inject.Inject
import com.auth0.android.jwt.JWT
import via.rider.features.authentication.jwt.domain.JwtParser
import via.rider.features.authentication.jwt.domain.TokenExpiration
import via.rider.infra.logging.ViaLogger

class JwtTokenDecoder @Inject constructor() : JwtParser {
    companion object {
        private val logger = ViaLogger.getLogger(JwtTokenDecoder::class.java)
    }

    override fun parseRiderId(token: String): String? {
        return runCatching {
            // Null when the custom:riderId claim is missing or is not a string. A malformed token
            // throws from the JWT constructor and is caught below.
            JWT(token).getClaim("custom:riderId").asString()
        }.onFailure { error ->
            logger.error("Failed to parse user id", error)
        }.getOrNull()
    }

    override fun parseExpiration(token: String): TokenExpiration? {
        return runCatching {
            val jwt = JWT(token)
            // The !! send a token that lacks iat or exp down the null path, so no partial
            // expiration is ever returned.
            TokenExpiration(
                jwt.issuedAt!!.time,
                jwt.expiresAt!!.time
            )
        }.onFailure { error ->
            logger.error("Failed to parse token expiration info", error)
        }.getOrNull()
    }

    override fun parseTokenId(token: String): String? {
        return runCatching {
            JWT(token).id
        }.onFailure { error ->
            logger.error("Failed to parse token id", error)
        }.getOrNull()
    }
}
