/*
 * Reads the rider id, expiry times and token id out of a JWT; each may be null.
 */
package via.rider.features.authentication.jwt.domain

interface JwtParser {
    fun parseRiderId(token: String): String?

    fun parseExpiration(token: String): TokenExpiration?

    fun parseTokenId(token: String): String?
}
