package via.rider.features.authentication.jwt.data.network

import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import via.rider.features.authentication.jwt.domain.JwtRepository
import via.rider.features.authentication.jwt.domain.RefreshTokenUseCase

/**
 * Refreshes the JWT before a request once the token has entered its refresh window, so requests rarely
 * meet an expired token; the request then goes out with whatever token is stored, attached as
 * [JwtInterceptor] does.
 */
class JwtRefreshInterceptor @Inject constructor(
    private val jwtRepository: JwtRepository,
    private val refreshTokenUseCase: dagger.Lazy<RefreshTokenUseCase>,
) : JwtInterceptor(jwtRepository) {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = jwtRepository.getAccessToken()
        if (token != null && System.currentTimeMillis() >= jwtRepository.getTokenRefreshRange().first) {
            runBlocking { refreshTokenUseCase.get().invoke(token) }
        }
        return super.intercept(chain)
    }
}
