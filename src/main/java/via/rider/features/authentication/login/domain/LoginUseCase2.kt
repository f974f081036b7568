package via.rider.features.authentication.login.domain

import javax.inject.Inject
import via.rider.repository.LocalRiderConfigurationRepository

/** Email and password login is offered unless the sign-up configuration names another sign-up type. */
class LoginUseCase2 @Inject constructor(
    private val localRiderConfigurationRepository: LocalRiderConfigurationRepository
) {
    fun isEnabled(): Boolean {
        val signUpType = localRiderConfigurationRepository.signUpConfigurations?.signUpType
        return signUpType == null || signUpType == EMAIL_PASSWORD
    }

    private companion object {
        const val EMAIL_PASSWORD = "email_password"
    }
}
