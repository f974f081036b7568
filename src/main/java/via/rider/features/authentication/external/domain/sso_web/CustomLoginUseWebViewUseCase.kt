package via.rider.features.authentication.external.domain.sso_web

import javax.inject.Inject

/**
 * Web SSO login opens in the app's web view when the integration names a redirect URL the app must catch;
 * otherwise it opens in a browser tab.
 */
class CustomLoginUseWebViewUseCase @Inject constructor(
    private val getSsoWebIntegrationUseCase: GetSsoWebIntegrationUseCase
) {
    fun isEnabled(): Boolean = !getSsoWebIntegrationUseCase.getIntegration()?.redirectUrl.isNullOrEmpty()
}
