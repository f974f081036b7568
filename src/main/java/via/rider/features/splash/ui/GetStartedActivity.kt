/*
 * Runs the app's start screen. In onCreate the launch intent goes through a DeeplinkHandler whose
 * callback stores any profile, proposal, authenticated or login-redirect deeplink, and the
 * from-push flag, in fields. A toggle then picks the new GetStartedFragment or the legacy
 * SplashContainerFragment, and SplashViewModel is started. A coroutine collects the view model's
 * splash state. When it completes, the activity either shows the home screen with the stored
 * deeplinks or shows the start screen and queues dialogs for deeplink and splash errors.
 */
package via.rider.features.splash.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.graphics.Insets
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.ConnectionResult
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import via.rider.activities.AuthErrorHandler
import via.rider.activities.RiderActivity
import via.rider.activities.common.openAppSettings
import via.rider.activities.common.openNotificationSettings
import via.rider.activities.showNoInternetDialog
import via.rider.analytics.AnalyticsEventFactory
import via.rider.features.deeplinks.DeeplinkHandler
import via.rider.features.deeplinks.SsoWebLoginIntentFactory
import via.rider.features.deeplinks.data_source.DeepLinkDataSource
import via.rider.features.deeplinks.model.AuthenticatedDeeplink
import via.rider.features.dialog.models.DialogModel2
import via.rider.features.splash.exceptions.SplashConnectionException
import via.rider.features.splash.usecase.DeeplinkErrorType
import via.rider.features.splash.usecase.ShowHomeScreenFromSplashUseCase
import via.rider.features.splash.usecase.SplashDeeplinkErrorHandler
import via.rider.features.splash.usecase.SplashStartupHandler
import via.rider.features.splash.usecase.SplashV2Toggle
import via.rider.features.splash.usecase.WaitForSplashToCompleteUseCase
import via.rider.features.splash.ui.legacy.SplashContainerFragment
import via.rider.frontend.error.AuthError
import via.rider.infra.exception.ExceptionHandlerWrapper
import via.rider.infra.logging.ViaLogger
import via.rider.model.ProfileDeeplink
import via.rider.model.ProposalDeeplink
import via.rider.repository.IsInLogoutFlowRepository
import via.rider.util.DeeplinkUtil.DeeplinkPermission
import via.rider.util.ViaPermission
import hinwech.neumunster.R

/**
 * Hilt fills the injected lateinit fields during super.onCreate, so they are ready for everything
 * onCreate does after that call.
 */
@AndroidEntryPoint
@SuppressLint("CustomSplashScreen")
class GetStartedActivity : GetStartedActivityBase() {
    companion object

    @Inject
    internal lateinit var exceptionHandlerWrapper: ExceptionHandlerWrapper

    @Inject
    internal lateinit var showHomeScreenFromSplashUseCase: ShowHomeScreenFromSplashUseCase

    @Inject
    internal lateinit var runSplashRelatedTasksUseCase: SplashStartupHandler

    @Inject
    internal lateinit var handleSplashDeeplinkError: SplashDeeplinkErrorHandler

    @Inject
    internal lateinit var authDeeplinkIntentFactory: SsoWebLoginIntentFactory

    @Inject
    internal lateinit var waitForSplashToCompleteUseCase: WaitForSplashToCompleteUseCase

    @Inject
    internal lateinit var isDeeplinkAllowedDataSource: DeepLinkDataSource

    @Inject
    internal lateinit var shouldUseSplashV2UseCase: SplashV2Toggle

    @Inject
    internal lateinit var logoutFlowRepository: IsInLogoutFlowRepository

    @Inject
    internal lateinit var analyticsEvents: AnalyticsEventFactory

    /**
     * Set when the deeplink handler reports that the user is not authenticated.
     * handleDeeplinkError then queues the generic login-needed dialog, unless a proposal deeplink
     * is stored, which takes precedence.
     */
    private var hasOtherDeeplink = false
    /**
     * Read once in onCreate from the logout repository and sent with the welcome analytics event
     * on every onStart.
     */
    private var isLogout = false

    private lateinit var deeplinkManager: DeeplinkHandler
    private var profileDeeplink: ProfileDeeplink? = null
    /**
     * Public to read, but set only through setProposalDeeplink. onCreate passes it to startSplash
     * and onNewIntent to callGetCity, and handleDeeplinkError treats a non-null value as the
     * proposal case.
     */
    var proposalDeeplink: ProposalDeeplink? = null
        private set
    private var authenticatedDeeplink: AuthenticatedDeeplink? = null
    /**
     * Login intent waiting to be started. Whichever path starts it clears the field first, so each
     * stored intent starts at most once.
     */
    private var unauthenticatedCustomTargetIntent: Intent? = null
    /**
     * Overwritten by whichever deeplink callback ran last, then passed to navigateToHome.
     */
    private var fromPush = false

    private val logger = ViaLogger.getLogger(javaClass)
    /**
     * Activity-scoped and created lazily on first access, which happens in onCreate through
     * observeSplashState.
     */
    private val viewModel by viewModels<SplashViewModel>()

    /**
     * Whatever fragment onCreate committed to the container. The two find helpers cast it and
     * return null when it is the other splash variant.
     */
    private val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.fragment_container)

    private val deeplinkErrorListener =
        object : SplashDeeplinkErrorHandler.Callback {
            override fun onError(type: DeeplinkErrorType) {
                // The local reuses the name type for a string resource id: a proposal error picks
                // the proposal login message, and every other type picks the generic one.
                val type = if (type == DeeplinkErrorType.Proposal) R.string.deeplinking_proposal_login_msg else R.string.deeplinking_login_msg
                val message = baseContext.getString(type)
                val text = baseContext.getString(R.string.ok)
                // The dialog can be cancelled, and its OK action is an empty lambda.
                val model =
                    DialogModel2(
                        "deeplink_while_not_logged_in",
                        isNotCancelable = false,
                        message = message,
                        primaryButtonText = text,
                        primaryButtonClick = {},
                    )
                dialogManager.enqueueDialog(model)
            }
        }

    private fun animateFragmentExit() {
        findGetStartedFragment()?.requestExit()
    }

    private fun findGetStartedFragment(): GetStartedFragment? = currentFragment as? GetStartedFragment

    private fun findLegacySplashFragment(): SplashContainerFragment? = currentFragment as? SplashContainerFragment

    /**
     * Maps a splash failure to a reaction. An AuthError goes to the logout handler and a
     * connection failure shows the no-internet dialog. Anything else, null included, queues a
     * generic server-error dialog.
     */
    private fun handleSplashError(exception: Exception?) {
        when (exception) {
            is AuthError -> {
                AuthErrorHandler.handleLogout(this, exception)
            }
            is SplashConnectionException -> {
                showNoInternetDialog()
            }
            else -> {
                val model =
                    DialogModel2(
                        dialogTag = "splash_error",
                        message = baseContext.getString(via.rider.infra.R.string.error_server),
                        primaryButtonText = baseContext.getString(R.string.ok),
                        primaryButtonClick = ::onSplashErrorDismissed,
                    )
                dialogManager.enqueueDialog(model)
            }
        }
    }

    @Suppress("EmptyFunctionBlock")
    private fun onSplashErrorDismissed() {
    }

    /**
     * These setters only log and store. navigateToHome and handleDeeplinkError read the stored
     * values later.
     */
    private fun setAuthenticatedDeeplink(newAuthenticatedDeeplink: AuthenticatedDeeplink) {
        logger.debug("Setting authenticatedDeeplink $newAuthenticatedDeeplink")
        authenticatedDeeplink = newAuthenticatedDeeplink
    }

    private fun setProfileDeeplink(newProfileDeeplink: ProfileDeeplink) {
        logger.debug("Setting profileDeeplink: $newProfileDeeplink")
        profileDeeplink = newProfileDeeplink
    }

    private fun setProposalDeeplink(newProposalDeeplink: ProposalDeeplink) {
        logger.debug("Setting proposalDeeplink: $newProposalDeeplink")
        proposalDeeplink = newProposalDeeplink
    }

    private fun setUnauthenticatedIntent(unAuthenticatedIntent: Intent) {
        logger.debug("Setting unauthenticatedCustomTargetIntent for deeplink: $unAuthenticatedIntent")
        unauthenticatedCustomTargetIntent = unAuthenticatedIntent
    }

    /**
     * New splash only. A home exit asks the GetStartedFragment to play its exit, waits 350 ms on
     * the lifecycle coroutine, then navigates. A login exit moves the fragment on to the
     * get-started content and then reports any deeplink and splash errors.
     */
    private suspend fun onExitNewSplash(exitPoint: ExitPoint) {
        when (exitPoint) {
            is ExitPoint.ExitPointHomeScreen -> {
                logger.debug("Animating splash exit for HomeScreen")
                animateFragmentExit()
                // Give the exit animation time to run before navigating
                delay(350)
                navigateToHome(exitPoint)
            }
            is ExitPoint.ExitPointLoginScreen -> {
                findGetStartedFragment()?.continueToGetStarted()
                handleDeeplinkError(exitPoint.exception)
            }
        }
    }

    /**
     * The legacy splash goes straight home without an exit animation, or on a login exit shows the
     * legacy start screen plus any errors. The new splash hands off to onExitNewSplash.
     */
    private suspend fun handleSplashStateValue(useNewSplash: Boolean, state: SplashState.SplashStateComplete) {
        if (!useNewSplash) {
            when (val exitPoint = state.exitPoint) {
                is ExitPoint.ExitPointHomeScreen -> {
                    navigateToHome(exitPoint)
                }
                is ExitPoint.ExitPointLoginScreen -> {
                    showSplashError(exitPoint.exception)
                }
            }

            return
        } else {
            onExitNewSplash(state.exitPoint)
        }
    }

    /**
     * Collects in lifecycleScope, so collection ends with the activity. Only SplashStateComplete
     * values are acted on, and each complete state the flow delivers is handled.
     */
    private fun observeSplashState(useNewSplash: Boolean) {
        lifecycleScope.launch {
            viewModel.splashState.collect { state ->
                if (state is SplashState.SplashStateComplete) {
                    handleSplashStateValue(useNewSplash, state)
                }
            }
        }
    }

    @SuppressLint("CommitTransaction")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val deeplinkCallback =
            object : DeeplinkHandler.DeeplinkCallback {
                override fun onPermission(permission: DeeplinkPermission) {
                    when (permission) {
                        DeeplinkPermission.DEFAULT -> openAppSettings()
                        DeeplinkPermission.NOTIFICATIONS -> openNotificationSettings()
                    }
                }

                override fun onNotAuthenticated() {
                    // Only flags that a deeplink needed login. The dialog is requested later, if
                    // the splash ends on the login exit.
                    hasOtherDeeplink = true
                }

                override fun onProfileSignup(
                    deeplink: ProfileDeeplink,
                    fromPush: Boolean,
                ) {
                    setProfileDeeplink(deeplink)
                    this@GetStartedActivity.fromPush = fromPush
                }

                override fun onDefault(fromPush: Boolean) {
                    this@GetStartedActivity.fromPush = fromPush
                }

                override fun onProposal(
                    deeplink: ProposalDeeplink,
                    fromPush: Boolean,
                ) {
                    setProposalDeeplink(deeplink)
                    this@GetStartedActivity.fromPush = fromPush
                }

                override fun onAuthenticatedPage(deeplink: AuthenticatedDeeplink) {
                    this@GetStartedActivity.fromPush = deeplink.fromPush
                    setAuthenticatedDeeplink(deeplink)
                }

                override fun onAuthDeeplink(intent: Intent) {
                    // The login intent takes the SSO integration from the rider configuration, which a first start
                    // has only once the splash data is loaded: it is built then, stored and started as onResume does.
                    waitForSplashToCompleteUseCase.execute(this@GetStartedActivity, viewModel, {}) {
                        setUnauthenticatedIntent(authDeeplinkIntentFactory.buildWebLoginIntent(this@GetStartedActivity, intent))
                        // The field just set is read and cleared before the intent starts, the
                        // same order onResume uses, so the intent cannot be started by both.
                        unauthenticatedCustomTargetIntent?.let {
                            unauthenticatedCustomTargetIntent = null
                            startActivity(it)
                        }
                    }
                }

                override fun onRateRide(fromPush: Boolean) {
                    this@GetStartedActivity.fromPush = fromPush
                }
            }

        deeplinkManager =
            DeeplinkHandler(
                this,
                isUserAuthenticatedUseCase,
                isDeeplinkAllowedDataSource,
                deeplinkCallback,
            )

        // Handled first so that any profile or proposal deeplink stored by now is passed to the
        // legacy fragment and to startSplash below.
        deeplinkManager.handleNewIntent(intent)

        runSplashRelatedTasksUseCase.initialize(this)

        // Logout scenario
        if (logoutFlowRepository.isInLogoutFlow()) {
            isLogout = true
        }

        // The toggle is read once. The same value picks the fragment and the completion handling,
        // so the two always match.
        val useSplashV2 = shouldUseSplashV2UseCase.isSplashV2Enabled()
        observeSplashState(useSplashV2)

        val fragment: Fragment =
            if (useSplashV2) {
                GetStartedFragment()
            } else {
                SplashContainerFragment().apply { setProfileDeeplink(profileDeeplink) }
            }

        // commitNow attaches the fragment synchronously, so currentFragment finds it before
        // startSplash runs.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commitNow()

        viewModel.startSplash(proposalDeeplink)
    }

    override fun applyWindowInsets(windowInsets: Insets?) {
        // Insets are not applied on this screen
    }

    /**
     * When Play services offers a resolution, it is launched for a result. A SendIntentException
     * is only logged, and a failure without a resolution is logged and otherwise ignored.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        super.onConnectionFailed(connectionResult)
        RiderActivity.logger.warning("onConnectionFailed()")
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000)
            } catch (e: IntentSender.SendIntentException) {
                RiderActivity.logger.warning("connection failed: $e")
            }
        }
    }

    @Suppress("Deprecation")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the auto-deeplink request code notifies the view model. Other results go no further
        // than the superclass.
        if (requestCode == resources.getInteger(R.integer.AutoDeeplinkRequestCode)) {
            viewModel.onAutoDeeplinkResult()
        }
    }

    /**
     * A stored proposal deeplink wins over the not-authenticated flag, so at most one deeplink
     * dialog is requested. Any splash error is handled after it. For example, a stored proposal
     * plus a SplashConnectionException gives the proposal login dialog, then the no-internet
     * dialog.
     */
    private fun handleDeeplinkError(exception: Exception?) {
        if (proposalDeeplink != null) {
            handleSplashDeeplinkError.handle(DeeplinkErrorType.Proposal, deeplinkErrorListener)
        } else if (hasOtherDeeplink) {
            handleSplashDeeplinkError.handle(DeeplinkErrorType.Other, deeplinkErrorListener)
        }

        exception?.let { handleSplashError(it) }
    }

    /**
     * Asks for location and calls onPermissionsComplete whether the permission is granted or
     * denied, so the caller always continues.
     */
    private fun requestLocationPermissions(onPermissionsComplete: () -> Unit) {
        RiderActivity.logger.debug("Requesting Location Permissions")
        permissionRequester.requestPermissions(
            permissions = arrayOf(ViaPermission.Location),
            onPermissionGranted = { onPermissionsGranted(onPermissionsComplete, it) },
            onPermissionNotGranted = { onPermissionsDenied(onPermissionsComplete, it) },
        )
    }

    private fun onPermissionsGranted(
        onPermissionsComplete: () -> Unit,
        permissions: Set<ViaPermission>,
    ) {
        onPermissionsComplete()
    }

    private fun onPermissionsDenied(
        onPermissionsComplete: () -> Unit,
        permissions: Set<ViaPermission>,
    ) {
        // Even if the user denies the permission, the flow continues
        onPermissionsComplete()
    }

    /**
     * The get-city extra is removed after it is read, so the same Intent object does not trigger
     * callGetCity twice. The intent then goes through the deeplink handler like the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.getBooleanExtra("call_get_city_param", false)) {
            RiderActivity.logger.debug("onNewIntent call get city")
            intent.removeExtra("call_get_city_param")
            viewModel.callGetCity(proposalDeeplink)
        }

        deeplinkManager.handleNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // The stored intent is started once and then cleared, so later resumes do not start it
        // again.
        unauthenticatedCustomTargetIntent?.let {
            unauthenticatedCustomTargetIntent = null
            startActivity(it)
        }
    }

    /**
     * Passes the stored deeplinks and fromPush as they are at call time. Deeplinks that were never
     * set are passed as null.
     */
    private fun navigateToHome(data: ExitPoint.ExitPointHomeScreen) {
        showHomeScreenFromSplashUseCase.showHomeScreen(
            this,
            data,
            authenticatedDeeplink,
            profileDeeplink,
            proposalDeeplink,
            fromPush,
        )
    }

    /**
     * Legacy path: shows the legacy start screen when that fragment is present, then reports the
     * deeplink and splash errors.
     */
    private fun showSplashError(exception: Exception?) {
        findLegacySplashFragment()?.showStartScreen()
        handleDeeplinkError(exception)
    }

    /**
     * Runs on every start, so returning to this activity from another one logs the welcome event
     * again.
     */
    override fun onStart() {
        super.onStart()
        analyticsLogger.logEvent(analyticsEvents.createWelcomeEvent(isLogout))
    }
}
