/*
 * Picks the name of an integration other than IDM_GOOGLE from the stored rider configuration.
 */
package via.rider.features.authentication.external.domain.sso_web

import javax.inject.Inject
import via.rider.repository.LocalRiderConfigurationRepository

class SsoIntegrationNameFinder @Inject constructor(private val localRiderConfigurationRepository: LocalRiderConfigurationRepository) {

  fun findOtherIntegrationName(): String? {
    // Returns null when the configuration or its integrations are absent.
    val allIntegrations = localRiderConfigurationRepository.getRiderConfiguration()?.integrations?.keys ?: return null

    // Takes the first non-Google key in the key set's iteration order, or null when the set is
    // empty or holds only IDM_GOOGLE.
    return allIntegrations.firstOrNull { it != "IDM_GOOGLE" }
  }
}
