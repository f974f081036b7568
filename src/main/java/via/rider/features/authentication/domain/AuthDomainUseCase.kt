package via.rider.features.authentication.domain

import javax.inject.Inject
import via.rider.features.authentication.external.domain.sso_web.NonGoogleSsoChecker
import via.rider.features.authentication.login.domain.LoginUseCase2
import via.rider.features.authentication.external.domain.sso_native.NativeSsoDomainUseCase
import via.rider.repository.LocalRiderConfigurationRepository

/**
 * Automatic custom login: the rider configuration's web SSO is the only way in (no email login, no Google
 * sign-in), so login goes straight to it.
 */
class AuthDomainUseCase @Inject constructor(
    private val localRiderConfigurationRepository: LocalRiderConfigurationRepository,
    private val loginUseCase: LoginUseCase2,
    private val nativeSsoDomainUseCase: NativeSsoDomainUseCase
) {
    fun isEnabled(): Boolean =
        NonGoogleSsoChecker(localRiderConfigurationRepository).hasOtherIntegrations() &&
            !loginUseCase.isEnabled() && !nativeSsoDomainUseCase.isEnabled()

    operator fun invoke(): Boolean = isEnabled()
}
