package via.rider.features.authentication.domain

/** Reaches the rider-id use case from code outside injection. */
object AuthenticationServiceLocator {
    @JvmStatic
    fun getService(): GetUserIdUseCase = AuthenticationServiceProvider.get()

    @JvmStatic
    fun getInstance(): GetUserIdUseCase = getService()

    @JvmStatic
    fun getAuthenticationService(): GetUserIdUseCase = getService()
}
