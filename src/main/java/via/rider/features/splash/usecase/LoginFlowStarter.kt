/*
 * Sends the user from the get-started screen to a login screen once splash data is available.
 * start checks connectivity, then either routes at once or waits for splash to complete and routes
 * from the wait's callback. Routing blocks kiosk mode when kiosk booking is not allowed. Otherwise
 * it picks phone (OTP) or email/password login from the sign-up configuration and tracks a result
 * event for that method.
 */
package via.rider.features.splash.usecase

import javax.inject.Inject

import android.app.Activity
import androidx.lifecycle.ViewModelProvider
import hinwech.neumunster.R
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.activities.LoginPhoneActivity
import via.rider.activities.RiderActivity
import via.rider.activities.showNoInternetDialog
import via.rider.analytics.logs.authentication.LoginResultAnalyticsEvent
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsEvent
import via.rider.features.splash.ui.GetStartedActivity
import via.rider.features.splash.ui.SplashViewModel
import via.rider.features.splash.ui.isDataReady
import via.rider.features.support.GetSupportEmailUseCase
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ConnectivityUtils
import via.rider.managers.ConfigManager.KioskModeFlags
import via.rider.model.ProposalDeeplink
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint
import via.rider.util.DialogUtils
import via.rider.util.login.LoginUtil

class LoginFlowStarter @Inject constructor(
    private val localFeatureToggleRepository: LocalFeatureToggleRepository,
    private val getSupportEmailUseCase: GetSupportEmailUseCase,
    private val waitForSplashToCompleteUseCase: WaitForSplashToCompleteUseCase,
    private val riderAnalyticsTracker: AnalyticsTracker,
    private val loginUtil: LoginUtil
) {
    private val logger: ViaLogger = ViaLogger.getLogger(LoginFlowStarter::class.java)

    fun start(
        activity: GetStartedActivity,
        onLoadingLoginScreen: LoginUtil.OnLoginLoadingListener,
        proposalDeeplink: ProposalDeeplink? = null
    ) {
        // With no connection, only the no-internet dialog is shown, so neither the wait nor
        // routing starts.
        if (!ConnectivityUtils.isConnected(activity)) {
            activity.showNoInternetDialog()
            return
        }
        // A ViewModelProvider scoped to the activity returns that activity's existing
        // SplashViewModel, so this reads the same splash state the screen uses.
        val splashViewModel = ViewModelProvider(activity)[SplashViewModel::class.java]

        // When splash data is not ready, routing is deferred: the loading indicator is shown, and
        // the wait's callback hides it and routes with the activity the callback receives.
        if (!splashViewModel.splashState.value.isDataReady()) {
            logger.warning("Data is not ready, Fetching again")
            onLoadingLoginScreen.showLoading(true)
            logger.info("Waiting for splash to complete")
            waitForSplashToCompleteUseCase.execute(
                activity = activity,
                splashViewModel = splashViewModel,
                onLoadingLoginScreen = onLoadingLoginScreen
            ) { readyActivity ->
                logger.info("Data is ready, opening login screen")
                onLoadingLoginScreen.showLoading(false)
                routeToLoginScreen(readyActivity, onLoadingLoginScreen)
            }
            // Only this path stores proposalDeeplink on the view model; when data is already
            // ready, the argument is unused.
            splashViewModel.setProposalDeeplink(proposalDeeplink)
        } else {
            routeToLoginScreen(activity, onLoadingLoginScreen)
        }
    }

    private fun routeToLoginScreen(activity: Activity, onLoadingLoginScreen: LoginUtil.OnLoginLoadingListener) {
        // In kiosk mode without kiosk booking, an alert naming the support email replaces any
        // login screen.
        if (KioskModeFlags.isKioskModeEnabled() && !localFeatureToggleRepository.allowKioskBooking()) {
            showKioskUnavailable(activity)
            return
        }
        val signUpConfigurations = LocalRiderConfigurationRepositoryEntrypoint.get().signUpConfigurations
        // Only an exact, case-sensitive "otp" picks phone login; a null configuration, a null type
        // or any other value, such as "OTP", leads to email/password login.
        if (signUpConfigurations != null && signUpConfigurations.signUpType != null &&
            "otp" == signUpConfigurations.signUpType
        ) {
            openOtpLogin(activity)
        } else {
            openEmailPasswordLogin(activity, onLoadingLoginScreen)
        }
    }

    private fun showKioskUnavailable(activity: Activity) {
        DialogUtils.showAlert(
            activity,
            activity.getString(R.string.kiosk_mode_service_not_available, getSupportEmailUseCase.getSupportEmail())
        )
    }

    private fun openOtpLogin(activity: Activity) {
        // The cast throws if the activity is not a RiderActivity; the event below is tracked once
        // openPhoneLogin returns, whether or not it opened the screen.
        openPhoneLogin(activity as RiderActivity)
        riderAnalyticsTracker.track(LoginResultAnalyticsEvent("otp", "success"))
    }

    private fun openEmailPasswordLogin(activity: Activity, onLoadingLoginScreen: LoginUtil.OnLoginLoadingListener) {
        loginUtil.openLoginPage(
            activity = activity as RiderActivity,
            entryPoint = LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.WelcomeScreen,
            onLoginLoading = onLoadingLoginScreen
        )
        riderAnalyticsTracker.track(LoginResultAnalyticsEvent("email_password", "success"))
    }

    private fun openPhoneLogin(activity: RiderActivity) {
        logger.debug("openPhoneLoginPage")
        // Connectivity is checked again here because routing can run later, from the wait
        // callback; when offline, a connection error dialog with no listener is shown and no
        // screen opens.
        if (!ConnectivityUtils.isConnected(activity)) {
            DialogUtils.showConnectionErrorWithListener(activity, null)
            return
        }
        // The link the app was opened with (a page that needs an account) goes on, as to the e-mail login.
        val intent = LoginPhoneActivity.createIntent(activity).setData(activity.intent?.data)
        activity.startActivityWithAnimation(intent)
    }
}
