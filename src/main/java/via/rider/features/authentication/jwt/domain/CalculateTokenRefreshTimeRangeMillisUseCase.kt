package via.rider.features.authentication.jwt.domain

import javax.inject.Inject

/**
 * The span of wall-clock time in which a token should be refreshed ahead of need: from the middle of
 * its lifetime to its expiry. A token whose expiry cannot be read is due at once.
 */
class CalculateTokenRefreshTimeRangeMillisUseCase @Inject constructor(
    private val jwtParser: JwtParser,
) {
    fun calculate(token: String): LongRange {
        val expiration = jwtParser.parseExpiration(token) ?: return 0L..0L
        val start = expiration.issuedAtMillis + (expiration.expiresAtMillis - expiration.issuedAtMillis) / 2
        return start..expiration.expiresAtMillis
    }
}
