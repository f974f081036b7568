/*
 * Turns an incoming SSO deeplink into an intent that reopens WebLoginActivity in a fresh task,
 * aimed at the integration's proxy redirect URL with the deeplink's query carried over. It also
 * marks the result as an SSO response and passes the redirect URL and integration type along as
 * extras.
 */
package via.rider.features.deeplinks

import android.content.Context
import android.content.Intent
import android.net.Uri
import hinwech.neumunster.R
import via.rider.activities.WebLoginActivity
import via.rider.features.authentication.external.domain.sso_web.GetSsoWebIntegrationUseCase
import javax.inject.Inject

/**
 * Builds the intent that continues an SSO web login in [WebLoginActivity]
 * from the query of an incoming deeplink.
 */
class SsoWebLoginIntentFactory @Inject constructor(private val getSsoWebIntegrationUseCase: GetSsoWebIntegrationUseCase) {

    fun buildWebLoginIntent(context: Context, intent: Intent): Intent {
        // Throws NullPointerException when no SSO web integration is available, so callers need
        // one configured first.
        val integration = getSsoWebIntegrationUseCase.getIntegration()!!

        // encodedQuery keeps percent-encoding; with redirect R and a deeplink query of code=a%20b
        // the data becomes R?code=a%20b, and with no query it is just R.
        val ssoLoginUrl = integration.proxyWebUrlRedirect + (intent.getData()?.encodedQuery?.let { "?$it" } ?: "")

        val webLoginIntent = Intent(context, WebLoginActivity::class.java)
        webLoginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        webLoginIntent.data = Uri.parse(ssoLoginUrl)
        webLoginIntent.putExtra(
            "via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE",
            context.getString(R.string.log_in_title)
        )
        webLoginIntent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_IS_SSO_LOGIN_RESULT", true)
        webLoginIntent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_RESPONSE_MODE", true)

        webLoginIntent.putExtra(
            "via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL",
            integration.proxyWebUrlRedirect
        )
        // Both the name and the type extra are filled from webIntegrationType.
        webLoginIntent.putExtra(
            "via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_NAME",
            integration.webIntegrationType
        )
        webLoginIntent.putExtra(
            "via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_TYPE",
            integration.webIntegrationType
        )

        return webLoginIntent
    }
}
