/*
 * Checks the locally stored rider configuration for an integration other than IDM_GOOGLE.
 */
package via.rider.features.authentication.external.domain.sso_web

import javax.inject.Inject
import via.rider.repository.LocalRiderConfigurationRepository

class NonGoogleSsoChecker @Inject constructor(private val localRiderConfigurationRepository: LocalRiderConfigurationRepository) {

  fun hasOtherIntegrations(): Boolean {
    // A missing configuration or integrations map counts as having no other integration.
    val allIntegrations = localRiderConfigurationRepository.getRiderConfiguration()?.integrations ?: return false
    // Only the map keys are checked, and an empty map gives false.
    return allIntegrations.keys.any { it != "IDM_GOOGLE" }
  }
}
