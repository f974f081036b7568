package via.rider.features.authentication.external.domain.sso_native

import javax.inject.Inject

/** Whether Google sign-in can start: it is enabled and the build has a server client id for it. */
class SsoNativeAuthUseCase @Inject constructor(
    private val nativeSsoDomainUseCase: NativeSsoDomainUseCase,
    private val ssoNativeAuthRepository: SsoNativeAuthRepository
) {
    fun canSignIn(): Boolean = nativeSsoDomainUseCase.isEnabled() && !ssoNativeAuthRepository.getServerClientId().isNullOrEmpty()
}
