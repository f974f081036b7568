package via.rider.features.authentication.external.domain

/** The web SSO login: where to send the rider to sign in. */
interface ExternalLoginRepository {
    suspend fun getSsoLoginUrl(): Result<String>

    suspend fun findUrl(): Result<String> = getSsoLoginUrl()
}
