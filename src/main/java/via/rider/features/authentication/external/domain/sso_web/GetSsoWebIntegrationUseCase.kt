/*
 * Finds the web SSO integration in two steps. SsoIntegrationNameFinder picks its name, then that
 * name is looked up in the rider configuration's integrations map.
 */
package via.rider.features.authentication.external.domain.sso_web

import javax.inject.Inject
import via.rider.frontend.entity.rider.configurations.Integration
import via.rider.repository.LocalRiderConfigurationRepository

/** The rider configuration's web SSO integration: the first one other than Google's, if any. */
class GetSsoWebIntegrationUseCase @Inject constructor(
    private val localRiderConfigurationRepository: LocalRiderConfigurationRepository
) {
    fun getIntegration(): Integration? {
        // When no name is found there is no web SSO integration, so null comes back before the
        // configuration is read.
        val name = SsoIntegrationNameFinder(localRiderConfigurationRepository).findOtherIntegrationName() ?: return null
        // Null when the configuration or its integrations map is missing, or when the map has no
        // entry under that name.
        return localRiderConfigurationRepository.getRiderConfiguration()?.integrations?.get(name)
    }

    fun execute(): Integration? = getIntegration()
}
