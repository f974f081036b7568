/*
 * Signs the rider out of the app by clearing tokens, cached state and saved selections, then
 * reruns the splash flow and publishes a logout status. execute drives the flow. When a server
 * logout is asked for, it first deletes the push token on the server (only while the live activity
 * feature is on) and calls the logout endpoint; otherwise it only clears the local push token
 * cache. It then clears stored JWTs, tracks the logout event and wipes repositories through
 * dropRepositories, which saves the last ride id into help info before the ride repository is
 * dropped. Instances come from Hilt, either injected or through create.
 */
package via.rider.account.use_case

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Named
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.GlobalScope
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.account.data_manager.AccountDataSource
import via.rider.account.data_manager.AccountManager
import via.rider.account.network.AccountApi
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.authentication.jwt.domain.JwtRepository
import via.rider.features.city.CityManager
import via.rider.features.extra_passengers.di.module.ProposalFlowHelperEntryPoint
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.home_search_screen.usecase.data_sources.QueryDataSource
import via.rider.features.home_search_screen.usecase.data_sources.SelectedSuggestionFlowDataSource
import via.rider.features.live_activity.usecase.LiveActivityUseCase
import via.rider.features.service_area.repo.polygons.LocalPolygonsRepository
import via.rider.features.service_area.repo.polygons.PolygonsRepository
import via.rider.features.splash.usecase.SplashUseCaseEntryPoint
import via.rider.features.subservices.module.SubServiceProvider
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.features.user_engagement.push_notifications.FcmTokenServerCache
import via.rider.features.user_engagement.push_notifications.network.FcmTokenApi
import via.rider.frontend.entity.clientinfo.ClientSpecFactory
import via.rider.frontend.response.LogoutResponse
import via.rider.infra.logging.ViaLogger
import via.rider.model.AddressType
import via.rider.model.SerializableUserHelpInfo
import via.rider.repository.ExpenseCodesRepository
import via.rider.repository.IsInLogoutFlowRepository
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint
import via.rider.repository.OneTimeDialogRepository
import via.rider.repository.RiderConsentStatusRepository
import via.rider.repository.SunshineChatRepository
import via.rider.repository.TippingOptOutRepository
import via.rider.repository.UserOnboardingRepository
import via.rider.repository.WelcomeMessageRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.viewmodel.mapactivity.OriginDestinationSelectionRepository
import via.sdk.consentmanager.ConsentManager

/**
 * Dependencies are supplied by Hilt; the two QueryDataSource instances are told apart only by
 * their Named qualifiers, one holding the origin query and one the destination query.
 */
class LogOutUseCase @Inject constructor(
    @ApplicationContext private val context: android.content.Context,
    private val cityManager: CityManager,
    private val localPolygonsRepository: LocalPolygonsRepository,
    private val localAutoSelectorPolygonsRepository: PolygonsRepository,
    private val riderConsentStatusRepository: RiderConsentStatusRepository,
    private val heartbeatInfoRepository: HeartbeatInfoRepository,
    private val fcmTokenServerCache: FcmTokenServerCache,
    private val fcmTokenApi: FcmTokenApi,
    private val accountApi: AccountApi,
    private val isInLogoutFlowRepository: IsInLogoutFlowRepository,
    private val logoutExecutionStatusDataSource: AccountDataSource,
    private val originDestinationUserSelectionRepository: OriginDestinationSelectionRepository,
    private val consentManager: ConsentManager,
    private val isLiveActivityFTEnabledUseCase: LiveActivityUseCase,
    private val oneTimeDialogRepository: OneTimeDialogRepository,
    private val sunshineChatRepository: SunshineChatRepository,
    private val welcomeMessageRepository: WelcomeMessageRepository,
    private val userOnboardingRepository: UserOnboardingRepository,
    private val jwtRepository: JwtRepository,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val riderAnalyticsTracker: AnalyticsTracker,
    private val selectedSuggestionFlowDataSource: SelectedSuggestionFlowDataSource,
    @Named("origin_query") private val originQueryDataSource: QueryDataSource,
    @Named("destination_query") private val destinationQueryDataSource: QueryDataSource,
) {
    private val logger = ViaLogger.getLogger(LogOutUseCase::class.java)

    // Resolved through a Hilt entry point from the application context when the use case is built,
    // rather than passed into the constructor.
    private val proposalFlowHelperRepository: ProposalFlowHelperRepository =
        ProposalFlowHelperEntryPoint.createFor(context.applicationContext)

    // Read once at construction from SubServiceProvider rather than injected, so every later
    // clearSelection call goes to this same repository.
    private val subServiceRepository: SubServiceRepository =
        SubServiceProvider.get().subServiceRepository

    private suspend fun deleteTokenFromServer() {
        // With the feature flag off this returns before touching the cache, so on that path the
        // local push token cache is left as it is.
        if (!isLiveActivityFTEnabledUseCase.isEnabled()) return
        // runCatching turns any exception from building the client spec or from the network call
        // into a failure, so logout carries on either way.
        runCatching {
            val clientSpec = ClientSpecFactory.createClientSpec(context)
            fcmTokenApi.deleteFcmToken(clientSpec.clientType.toString(), clientSpec.appId)
        }.onSuccess { response ->
            logger.debug("push_token_response_success: $response")
            // The cache is cleared on both success and failure, so a failed delete still leaves no
            // locally cached token.
            fcmTokenServerCache.clear()
        }.onFailure { exception ->
            logger.error("push_token_response_fail: $exception")
            fcmTokenServerCache.clear()
        }
    }

    private fun saveLastRideIdToHelpInfo() {
        val repositoriesContainer = RepositoriesContainer.getInstance()
        val rideRepository = repositoriesContainer.rideRepository
        val userHelpInfoRepository = repositoriesContainer.userHelpInfoRepository

        // rideId is an Optional that may itself be null; takeIf yields null unless a value is
        // present, so lastRideId ends up as either the stored id or null.
        val lastRideId = rideRepository.rideId.takeIf { it != null && it.isPresent }?.get()

        val userId = getUserIdUseCase.getUserId()

        // Nothing is saved unless a ride id, a user id and the help info repository are all
        // available.
        if (lastRideId != null && userId != null && userHelpInfoRepository != null) {
            // If help info already exists for this user, its lastRideId is set and the record is
            // written back; when getUserHelpInfoById returns null, the elvis branch builds a new
            // record with the ride id and adds it instead.
            userHelpInfoRepository.getUserHelpInfoById(userId)?.apply {
                this.lastRideId = lastRideId
            }?.also {
                userHelpInfoRepository.updateUserHelpInfo(userId, it)
            } ?: SerializableUserHelpInfo(userId).apply {
                this.lastRideId = lastRideId
            }.also {
                userHelpInfoRepository.add(it)
            }
        }
    }

    // Apart from the launched block, every call here runs in order on the caller's thread and has
    // finished by the time this method returns.
    private fun dropRepositories() {
        // need to save the rideId before the ride repository is dropped below
        saveLastRideIdToHelpInfo()

        // delete the current selection
        originDestinationUserSelectionRepository.clearSelections()

        // delete the current selected sub service selection
        subServiceRepository.clearSelection()

        riderConsentStatusRepository.drop()
        // A fresh instance is built just to drop its stored data.
        TippingOptOutRepository(context).drop()
        LocalRiderConfigurationRepositoryEntrypoint.get().drop()
        val repositoriesContainer = RepositoriesContainer.getInstance()
        // Flags the main actions repository as being in the logout flow before the account and
        // ride data below are dropped.
        repositoriesContainer.mainActionsRepository.setInLogOutFlow(true)
        repositoriesContainer.accountRepository.drop()
        repositoriesContainer.rideCounterRepository.drop()
        localPolygonsRepository.clear()
        localAutoSelectorPolygonsRepository.clear()
        repositoriesContainer.rideDetailsRepository.drop()
        repositoriesContainer.emailVerificationRepository.setEmailResent(false)
        repositoriesContainer.rideRepository.drop()
        repositoriesContainer.zoomTrackingRepository.drop()
        // These drops run in a new scope on the default dispatcher and are not awaited, so execute
        // continues before they finish. The home search holds the pickup and drop-off picked and
        // the queries whose results list the addresses to pick from.
        CoroutineScope(Dispatchers.Default).launch {
            selectedSuggestionFlowDataSource.setSelection(null, AddressType.PICKUP)
            selectedSuggestionFlowDataSource.setSelection(null, AddressType.DROPOFF)
            originQueryDataSource.updateQuery("")
            destinationQueryDataSource.updateQuery("")
        }
        repositoriesContainer.travelReasonRepository.drop()
        repositoriesContainer.menuBadgeRepository.drop()
        repositoriesContainer.appsFlyerEventsRepository.drop()
        proposalFlowHelperRepository.resetFlow()

        consentManager.reset()
        heartbeatInfoRepository.clear()
        AccountManager.getInstance().clearAccount()

        sunshineChatRepository.drop()
        welcomeMessageRepository.drop()
        userOnboardingRepository.drop()
        // As with the tipping repository, a new instance is created only to clear its stored data.
        ExpenseCodesRepository().clear()

        oneTimeDialogRepository.drop()

        cityManager.city = null
    }

    // Returns the outcome wrapped in a Result; execute ignores it, so a failed logout request
    // never stops the local cleanup that follows.
    private suspend fun sendLogoutRequest(): Result<LogoutResponse> {
        val result = runCatching {
            accountApi.logout()
        }.onSuccess { response ->
            logger.debug("Logout: response received")
            // The logout flow flag is set here only when the server call returned without
            // throwing.
            isInLogoutFlowRepository.setInLogOutFlow(true)
        }.onFailure {
            logger.debug("Logout: error received")
        }
        return result
    }

    // Both flags default to false, so a bare call clears local state without contacting the server
    // and publishes None.
    suspend fun execute(
        navigateToMainScreen: Boolean = false,
        shouldSendLogoutRequest: Boolean = false
    ) {
        logger.info("execute(); navigateToMainScreen: $navigateToMainScreen")
        if (shouldSendLogoutRequest) {
            deleteTokenFromServer()
            sendLogoutRequest()
        } else {
            // Only the local cache entry is cleared; no delete request is sent to the server on
            // this path.
            fcmTokenServerCache.clear()
        }
        // Stored JWTs are cleared only after the suspend server calls above have completed, since
        // they are awaited before this line runs.
        jwtRepository.clear()
        riderAnalyticsTracker.trackLogout()
        dropRepositories()
        dropRepositories()
        // Load splash
        SplashUseCaseEntryPoint.createFor().executeSync(GlobalScope)
        // The status is published last, after the synchronous clearing and the splash run; true
        // maps to NavigateToMainScreen and false to None.
        logoutExecutionStatusDataSource.updateStatus(
            if (navigateToMainScreen) LogoutExecutionStatus.NavigateToMainScreen
            else LogoutExecutionStatus.None
        )
    }

    companion object {
        /**
         * JvmStatic lets Java callers write LogOutUseCase.create() without going through
         * Companion; the instance comes from the Hilt entry point bound to the application
         * instance.
         */
        @JvmStatic
        fun create(): LogOutUseCase = LogOutUseCaseProvider.createFor()
    }
}
