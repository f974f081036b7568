package via.rider.analytics.usecase

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import android.content.Context

import hinwech.neumunster.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import via.analytics.tracker.appsflyer.provider.AppsflyerAnalyticsProviderFactory
import via.analytics.tracker.appsflyer.provider.AppsflyerProviderConfig
import via.analytics.tracker.base.AnalyticsLogger
import via.analytics.tracker.base.AnalyticsManager
import via.analytics.tracker.base.AnalyticsProviderFactory
import via.analytics.tracker.braze.provider.BrazeAnalyticsProviderFactory
import via.analytics.tracker.braze.provider.BrazeProviderConfig
import via.analytics.tracker.event.AnalyticsIdentityParams
import via.analytics.tracker.mixpanel.provider.MixpanelAnalyticsProvider
import via.analytics.tracker.mixpanel.provider.MixpanelInitialParams
import via.analytics.tracker.sentry.provider.SentryAnalyticsProvider
import via.analytics.tracker.sentry.provider.SentryInitialParams
import via.rider.account.data_manager.AccountManager
import via.rider.account.data_manager.getRiderProfile
import via.rider.features.user_engagement.analytics.uitest.UiTestsUserAttributesRepository
import via.rider.features.user_engagement.core.UserEngagementTracker
import via.rider.infra.logging.ViaLogger
import via.rider.repository.LocalRiderConfigurationRepository
import via.sdk.consentmanager.ConsentManager

/**
 * Use case responsible for initializing and configuring the [AnalyticsManager].
 *
 * This class assembles all required analytics providers (Mixpanel, Braze,
 * AppsFlyer, Sentry) and wires consent, activation, and UI test user
 * attribute flows.
 *
 * It exposes a single factory method, [createAnalyticsManager], which:
 *  - derives an optional analytics identity from the authenticated rider
 *  - initializes each provider/factory with application context and configuration
 *  - constructs a concrete [AnalyticsManager] with the assembled providers
 *  - starts background collectors for activation, consent and UI test user attributes
 */
class InitAnalyticsManagerUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val consentManager: ConsentManager,
    private val accountManager: AccountManager,
    private val localRiderConfigurationRepository: LocalRiderConfigurationRepository,
    private val uiTestsUserAttributesRepository: UiTestsUserAttributesRepository,
    private val getAnalyticsUserIdentifierUseCase: UserEngagementTracker,
    private val applyAnalyticsUserAttributesUseCase: ApplyAnalyticsUserAttributesUseCase,
    private val isAppsflyerAnalyticsEnabledUseCase: IsAppsflyerAnalyticsEnabledUseCase,
    private val scope: CoroutineScope,
) {

    /**
     * One adapter instance is shared by the factories, the providers and the flow collectors, so
     * every analytics log goes through the same ViaLogger.
     */
    companion object {
        private val analyticsLogger =
            AnalyticsLoggerAdapter(ViaLogger.getLogger(AnalyticsLogger::class.java))

        /**
         * These keys are passed only to the Mixpanel provider. Braze, AppsFlyer and Sentry do not
         * receive them.
         */
        private val sensitiveAttributeKeys = setOf(
            "first_name",
            "last_name",
            "email",
            "phone",
            "driver_name",
            "phone_number"
        )

        /**
         * Internal so that the collector classes in this package log through the same adapter
         * instead of building their own.
         */
        internal fun getLogger(): AnalyticsLogger = analyticsLogger
    }

    /**
     * Activates the analytics consent whenever consent becomes enabled.
     *
     * @param analyticsManager The manager to activate consent on.
     */
    private fun activateAnalyticsConsentWhenReady(analyticsManager: AnalyticsManager) {
        // The collector runs until the scope is cancelled. Because the flow is distinct,
        // setEnabled runs only when the consent result flips.
        scope.launch {
            buildShouldActivateConsentFlow()
                .collect(ConsentFlowCollector(analyticsManager))
        }
    }

    /**
     * Activates the analytics manager whenever analytics events become allowed.
     *
     * @param analyticsManager The manager to activate.
     */
    private fun activateAnalyticsWhenReady(analyticsManager: AnalyticsManager) {
        // The result is false only while a cached account is loaded and not yet refreshed. With no
        // account, or once fresh data arrives, it is true. Because the flow is distinct, setActive
        // runs once per change.
        scope.launch {
            buildAnalyticsEventsAllowedFlow()
                .collect(ActivationFlowCollector(analyticsManager))
        }
    }

    /**
     * Observes UI test analytics user attributes and applies them to the analytics manager
     * whenever they change.
     */
    private fun applyUiTestAnalyticsUserAttributes(analyticsManager: AnalyticsManager) {
        // There is no distinctUntilChanged here, so every emitted map is applied, even one equal
        // to the last.
        scope.launch {
            uiTestsUserAttributesRepository.userAttributes
                .collect(UserAttributesFlowCollector(analyticsManager))
        }
    }

    /**
     * Creates and configures the AppsFlyer analytics provider factory.
     *
     * @param userIdentity Optional user identity used to associate events with a known user.
     * @return A ready-to-use [AppsflyerAnalyticsProviderFactory].
     */
    private fun createAppsflyerProviderFactory(userIdentity: AnalyticsIdentityParams?): AppsflyerAnalyticsProviderFactory {
        val clientId: String = context.getString(R.string.string_appsflyer_dev_key)
        val config = AppsflyerProviderConfig(userIdentity, clientId)

        // AppsFlyer activation follows its own tracking flow. This is separate from the
        // manager-wide activation and consent collectors.
        val isAnalyticsEnabledFlow = isAppsflyerAnalyticsEnabledUseCase()
        return AppsflyerAnalyticsProviderFactory(
            context = context,
            config = config,
            shouldActivateFlow = isAnalyticsEnabledFlow,
            scope = scope,
            logger = analyticsLogger
        )
    }

    /**
     * Creates and configures the Braze analytics provider factory.
     *
     * @return A ready-to-use [BrazeAnalyticsProviderFactory].
     */
    private fun createBrazeProviderFactory(): BrazeAnalyticsProviderFactory {
        val apiKey: String = context.getString(R.string.string_braze_api_key)
        val serviceUrl = context.getString(R.string.string_braze_endpoint)

        val config = BrazeProviderConfig(apiKey, serviceUrl)
        return BrazeAnalyticsProviderFactory(
            context = context,
            config = config,
            logger = analyticsLogger
        )
    }

    /**
     * Creates and configures the Mixpanel analytics provider.
     *
     * @param userIdentity Optional user identity used to associate events with a known user.
     * @return A ready-to-use [AnalyticsProviderFactory] instance.
     */
    private fun createMixpanelProvider(userIdentity: AnalyticsIdentityParams?): AnalyticsProviderFactory {
        val token: String = context.getString(R.string.string_mixpanel_token)
        val host = context.getString(R.string.string_mixpanel_endpoint)
        // Mixpanel is created with optIn = false rather than opted in at construction.
        val config = MixpanelInitialParams(userIdentity, token, host, optIn = false)
        return MixpanelAnalyticsProvider(
            context = context,
            config = config,
            logger = analyticsLogger,
            sensitiveAttributeKeys = sensitiveAttributeKeys
        )
    }

    /**
     * Sentry receives only the identity, with no resource-based key or endpoint.
     */
    private fun createSentryProvider(
        userIdentity: AnalyticsIdentityParams?,
    ): SentryAnalyticsProvider {
        val initialParams = SentryInitialParams(userIdentity)
        return SentryAnalyticsProvider(
            context,
            initialParams,
            analyticsLogger
        )
    }


    /**
     * Builds a [Flow] that emits `true` when analytics events are allowed.
     *
     * Analytics are allowed when:
     *  - the account value is absent, or
     *  - the account data is no longer the initial cached data.
     */
    private fun buildAnalyticsEventsAllowedFlow(): Flow<Boolean> = accountManager.accountFlow
        .map { it.value == null || !it.isInitialCachedData }
        .distinctUntilChanged()

    /**
     * Builds a [Flow] that emits `true` when consent should be considered active.
     *
     * Emits `true` if at least one consent type is enabled in the rider configuration.
     */
    private fun buildShouldActivateConsentFlow(): Flow<Boolean> =
        localRiderConfigurationRepository.getRiderConfigurationConsentTypeFlow()
            .map { !(it?.riderConfigurationConsentType ?: emptyList()).isEmpty() }
            .distinctUntilChanged()

    /**
     * Creates and initializes the [AnalyticsManager] with all supported providers.
     *
     * Responsibilities:
     *  - derive user identity from the authenticated rider account
     *  - initialize Mixpanel, Braze, AppsFlyer and Sentry providers/factories
     *  - create the concrete [AnalyticsManager] implementation
     *  - start background coroutines to synchronize activation, consent and UI test user attributes
     *
     * @return A fully configured [AnalyticsManager] instance.
     */
    fun createAnalyticsManager(): AnalyticsManager {
        // The identity is null when there is no analytics identifier. The email is null when the
        // profile or contact is missing. For example, an identifier with no profile gives
        // AnalyticsIdentityParams(customerId, null).
        val analyticsIdentifier: AnalyticsIdentityParams? =
            getAnalyticsUserIdentifierUseCase.getAnalyticsUserIdentifier()?.let { identifier ->
                val email = getRiderProfile(accountManager)?.contact?.email
                AnalyticsIdentityParams(identifier.customerId, email)
            }

        // Braze is the only entry built without the rider identity. Every entry is created eagerly
        // on each call.
        val providers = listOf(
            createMixpanelProvider(analyticsIdentifier),
            createBrazeProviderFactory(),
            createAppsflyerProviderFactory(analyticsIdentifier),
            createSentryProvider(analyticsIdentifier)
        )

        // Collectors are attached in also, so the manager exists before any flow value reaches it.
        // Their first values may arrive after this method returns, because each one is launched.
        return AnalyticsManager(
            context = context,
            consentManager = consentManager,
            scope = scope,
            logger = analyticsLogger,
            providerFactories = providers
        ).also { analyticsManager ->
            activateAnalyticsWhenReady(analyticsManager)
            // A null configuration or an empty consent-type list yields false, which keeps consent
            // disabled.
            activateAnalyticsConsentWhenReady(analyticsManager)
            // Unlike the flow collectors, this runs synchronously, before createAnalyticsManager
            // returns.
            applyAnalyticsUserAttributesUseCase(analyticsManager)
            applyUiTestAnalyticsUserAttributes(analyticsManager)
        }
    }

    /**
     * Each level is forwarded unchanged, null message and throwable included, to the matching
     * ViaLogger method.
     */
    private class AnalyticsLoggerAdapter(
        private val logger: ViaLogger
    ) : AnalyticsLogger {
        override fun verbose(msg: String?) {
            logger.verbose(msg)
        }

        override fun error(msg: String?, throwable: Throwable?) {
            logger.error(msg, throwable)
        }

        override fun warning(msg: String?, throwable: Throwable?) {
            logger.warning(msg, throwable)
        }

        override fun debug(msg: String?) {
            logger.debug(msg)
        }

        override fun info(msg: String?) {
            logger.info(msg)
        }
    }
}
