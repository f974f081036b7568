/*
 * Sends a rider to either the in-app login screen or an external single-sign-on page.
 * openLoginPage checks connectivity, then either hands off to openSSOLogin, when automatic custom
 * login is on and other integrations exist, or starts LoginActivity with the incoming deeplink.
 * openSSOLogin first fetches a SAML login URL off the main thread when needed, toggling the
 * caller's loading listener around the fetch. openLoginWebpage then records an analytics event,
 * picks the URL, and opens it in WebLoginActivity or a Custom Tab depending on a web-view flag.
 */
package via.rider.util.login

import javax.inject.Inject
import android.content.Intent
import android.net.Uri
import android.os.Parcelable

import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.lifecycleScope

import hinwech.neumunster.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import via.analytics.events.EventType
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.activities.LoginActivity
import via.rider.activities.RiderActivity
import via.rider.activities.WebLoginActivity
import via.rider.analytics.legacy.LegacyAnalyticsEvent
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsEvent
import via.rider.features.authentication.domain.AuthDomainUseCase
import via.rider.features.authentication.external.domain.ExternalLoginRepository
import via.rider.features.authentication.external.domain.sso_web.CustomLoginUseWebViewUseCase
import via.rider.features.authentication.external.domain.sso_web.GetSsoWebIntegrationUseCase
import via.rider.features.authentication.external.domain.sso_web.IsSamlSsoCheck
import via.rider.features.authentication.external.domain.sso_web.NonGoogleSsoChecker
import via.rider.features.authentication.external.domain.sso_web.SsoIntegrationNameFinder
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ConnectivityUtils
import via.rider.util.DialogUtils

/**
 * Holds no state beyond its logger; every flag and integration is read again on each call rather
 * than cached.
 */
class LoginUtil @Inject constructor(
    private val isAutomaticCustomLoginEnabledUseCase: AuthDomainUseCase,
    private val isSsoWebEnabledUseCase: NonGoogleSsoChecker,
    private val isSsoWebSamlUseCase: IsSamlSsoCheck,
    private val getSsoWebIntegrationNameUseCase: SsoIntegrationNameFinder,
    private val getSsoWebIntegrationUseCase: GetSsoWebIntegrationUseCase,
    private val isCustomLoginUseWebViewUseCase: CustomLoginUseWebViewUseCase,
    private val externalLoginRepository: ExternalLoginRepository,
    private val analyticsTracker: AnalyticsTracker,
) {

    private val logger = ViaLogger.getLogger(LoginUtil::class.java)

    private fun launchCustomTab(
        activity: RiderActivity,
        url: String
    ) {
        val builder = CustomTabsIntent.Builder()
        builder.setShowTitle(true)
        builder.setToolbarColor(activity.getColor(R.color.colorToolbarBackground))
        val customTabsIntent = builder.build()
        // appendQueryParameter adds prompt=login after any existing query, so parameters already
        // in the URL are kept.
        customTabsIntent.launchUrl(
            activity,
            Uri.parse(url).buildUpon()
                .appendQueryParameter("prompt", "login")
                .build()
        )
    }

    private fun openLoginWebpage(
        activity: RiderActivity,
        loginUrl: String?,
        additionalEventInfo: Map<String, String>?
    ) {
        // Returning here means no analytics event is sent and nothing is launched.
        if (!ConnectivityUtils.isConnected(activity)) {
            DialogUtils.showConnectionError(activity)
            return
        }

        val eventProperties = mutableMapOf<String, String>()

        val webIntegrationName = getSsoWebIntegrationNameUseCase.findOtherIntegrationName()

        // A missing integration name is stored as an empty string so the key is always present;
        // putAll below overwrites it if additionalEventInfo uses the same key.
        eventProperties["3rd_party_name"] = webIntegrationName.orEmpty()

        additionalEventInfo?.let {
            eventProperties.putAll(it)
        }

        val event = LegacyAnalyticsEvent(
            "login_button_webpage_link",
            EventType.Transaction,
            eventProperties
        )
        analyticsTracker.track(event)

        val integration = getSsoWebIntegrationUseCase.getIntegration()
        // An explicit loginUrl from the SAML path wins over the integration's stored URL; when
        // both are null an empty string is opened.
        val url = loginUrl ?: integration?.loginUrl

        // Response-mode integrations must not request a form post from the browser
        val web: String =
            if (integration?.isResponseMode == true) (url?.replace("response_mode=form_post", "")
                ?: "") else (url
                ?: "")
        if (isCustomLoginUseWebViewUseCase.isEnabled())
            launchWebLoginActivity(activity, web)
        else
            launchCustomTab(activity, web)
    }

    private fun launchWebLoginActivity(
        activity: RiderActivity,
        web: String
    ) {
        logger.debug("WebLogin: login with IDM click")
        val intent = Intent(activity, WebLoginActivity::class.java)
        // Forwards the proposal deeplink extra only when present, matching what openLoginPage
        // passes to LoginActivity.
        if (activity.intent != null && activity.intent.hasExtra("proposal_deeplink_extra")) {
            intent.putExtra(
                "proposal_deeplink_extra",
                activity.intent.getParcelableExtra<Parcelable>("proposal_deeplink_extra")
            )
        }

        // The integration is looked up again here; redirect URL and type may be null, while
        // response mode defaults to false.
        val integration = getSsoWebIntegrationUseCase.getIntegration()
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", activity.getString(R.string.log_in_title))
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", web)
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", integration?.redirectUrl)
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_RESPONSE_MODE", integration?.isResponseMode ?: false)
        intent.putExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_NAME", getSsoWebIntegrationNameUseCase.findOtherIntegrationName())
        intent.putExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_TYPE", integration?.webIntegrationType)

        activity.startActivityWithAnimation(intent, true)
    }

    fun openLoginPage(
        activity: RiderActivity?,
        entryPoint: LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint,
        onLoginLoading: OnLoginLoadingListener
    ) {
        logger.debug("openLoginPage")

        if (!ConnectivityUtils.isConnected(activity)) {
            DialogUtils.showConnectionErrorWithListener(activity, null)
            return
        }

        // With automatic custom login enabled the in-app screen is never shown: SSO opens only if
        // other integrations exist, otherwise the call returns having done nothing. entryPoint is
        // used only on the LoginActivity path below.
        if (isAutomaticCustomLoginEnabledUseCase.isEnabled()) {
            if (isSsoWebEnabledUseCase.hasOtherIntegrations()) {
                openSSOLogin(activity = activity!!, additionalEventInfo = null, onLoginLoading = onLoginLoading)
            }

            return
        }

        val intent = LoginActivity.newIntent(activity, entryPoint)

        // Carries the proposal deeplink and the link the app was opened with (a page that needs an
        // account) into LoginActivity; activity must be non-null here.
        if (activity!!.intent != null && activity.intent.hasExtra("proposal_deeplink_extra")) {
            intent.putExtra(
                "proposal_deeplink_extra",
                activity.intent.getParcelableExtra<Parcelable>("proposal_deeplink_extra")
            )
        }
        intent.data = activity.intent?.data

        activity.startActivityWithAnimation(intent)
    }

    fun openSSOLogin(activity: RiderActivity, additionalEventInfo: Map<String, String>?, onLoginLoading: OnLoginLoadingListener) {
        logger.debug("openSSOLogin")

        // SAML integrations need a URL from the repository first; others use the stored loginUrl,
        // so the loading view is just hidden.
        if (isSsoWebSamlUseCase.isSaml()) {
            onLoginLoading.showLoading(showLoadingView = true)

            // SAML login URL is fetched in the background before the login page opens
            activity.lifecycleScope.launch {
                // Only the repository call runs on IO; the result is handled back on
                // lifecycleScope's main dispatcher, and the job is cancelled if the activity is
                // destroyed.
                val result = withContext(Dispatchers.IO) {
                    externalLoginRepository.findUrl()
                }

                // Hidden before branching, so success and both error paths leave the loading view
                // off.
                onLoginLoading.showLoading(showLoadingView = false)

                // A success holding null or an empty string gets the same server-error alert as a
                // failure.
                if (result.isSuccess) {
                    result.getOrNull()?.takeIf { it.isNotEmpty() }?.let {
                        openLoginWebpage(activity, it, additionalEventInfo)
                    } ?: run {
                        DialogUtils.showAlertWithListener(activity, activity.getString(via.rider.infra.R.string.error_server)) { _, _ -> }
                    }
                } else {
                    DialogUtils.showAlertWithListener(activity, activity.getString(via.rider.infra.R.string.error_server)) { _, _ -> }
                }
            }
        } else {
            onLoginLoading.showLoading(showLoadingView = false)
            openLoginWebpage(activity, null, additionalEventInfo)
        }
    }

    /**
     * As a fun interface it can be passed as a lambda; openSSOLogin calls it with true before a
     * SAML fetch and false after it or immediately otherwise.
     */
    fun interface OnLoginLoadingListener {
        fun showLoading(showLoadingView: Boolean)
    }

    companion object
}
