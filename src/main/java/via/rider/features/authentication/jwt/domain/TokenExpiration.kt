package via.rider.features.authentication.jwt.domain

/** When a token was issued and when it expires, in epoch milliseconds. */
data class TokenExpiration(
    val issuedAtMillis: Long,
    val expiresAtMillis: Long,
)
