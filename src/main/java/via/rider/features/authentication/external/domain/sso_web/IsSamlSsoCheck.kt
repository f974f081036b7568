package via.rider.features.authentication.external.domain.sso_web

class IsSamlSsoCheck(private val getSsoWebIntegrationUseCase: GetSsoWebIntegrationUseCase) {
  fun isSaml(): Boolean {
    val ssoWebIntegration = getSsoWebIntegrationUseCase.execute()
    // A null integration or any non-SAML type gives false.
    return ssoWebIntegration?.webIntegrationType == "SAML"
  }
}
