package via.rider.features.auth

import javax.inject.Inject
import javax.inject.Singleton
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.repository.AuthErrorRepository

/** The application's view of the rider's session: logged in unless the backend answered with an AuthError. */
@Singleton
class AuthDelegate @Inject constructor(
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
    private val authErrorRepository: AuthErrorRepository
) {
    fun isLoggedIn(): Boolean = authErrorRepository.authError == null && isUserAuthenticatedUseCase.isAuthenticated()
}
