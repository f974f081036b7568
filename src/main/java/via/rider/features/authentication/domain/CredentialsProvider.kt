package via.rider.features.authentication.domain

/** The logged-in rider's identity, for code outside injection. */
object CredentialsProvider {
    @JvmStatic
    fun getCredentials(): GetUserIdUseCase = AuthenticationServiceProvider.get()
}
