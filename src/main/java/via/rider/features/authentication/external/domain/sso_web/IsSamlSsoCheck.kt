/*
 * Tells whether the current web SSO integration has type SAML.
 */
package via.rider.features.authentication.external.domain.sso_web

import javax.inject.Inject

class IsSamlSsoCheck @Inject constructor(private val getSsoWebIntegrationUseCase: GetSsoWebIntegrationUseCase) {
  fun isSaml(): Boolean {
    val ssoWebIntegration = getSsoWebIntegrationUseCase.execute()
    // A null integration or any other type string, including one differing only in case, yields
    // false.
    return ssoWebIntegration?.webIntegrationType == "SAML"
  }
}
