package via.rider.features.authentication.external.domain.sso_native

import javax.inject.Inject
import via.rider.repository.LocalRiderConfigurationRepository

/** Google sign-in (native SSO) is offered when the rider configuration has the Google integration. */
class NativeSsoDomainUseCase @Inject constructor(
    private val localRiderConfigurationRepository: LocalRiderConfigurationRepository
) {
    fun isEnabled(): Boolean =
        localRiderConfigurationRepository.getRiderConfiguration()?.integrations?.containsKey(GOOGLE_INTEGRATION) == true

    companion object {
        const val GOOGLE_INTEGRATION = "IDM_GOOGLE"
    }
}
