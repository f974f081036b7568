package via.rider.features.authentication.domain

/** The signed-in rider's id for analytics from code outside injection. */
class AuthenticationEntryPoint private constructor(private val getUserIdUseCase: GetUserIdUseCase) {
    fun authenticationProvider(): String? = getUserIdUseCase.getRiderId()

    companion object {
        @JvmStatic
        fun get(): AuthenticationEntryPoint = AuthenticationEntryPoint(AuthenticationServiceProvider.get())
    }
}
