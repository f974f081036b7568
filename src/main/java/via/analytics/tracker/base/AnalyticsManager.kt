package via.analytics.tracker.base

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import via.analytics.events.AnalyticsEvent
import via.analytics.tracker.event.AnalyticsIdentityParams
import via.analytics.tracker.usecases.ConsentFilter
import via.analytics.tracker.usecases.EligibilityUseCase
import via.analytics.tracker.usecases.IsAuthorizedInstallerUseCase
import via.sdk.consentmanager.ConsentManager

/**
 * Central manager responsible for dispatching analytics events to configured providers.
 *
 * This class handles:
 * - Request queuing and delivery
 * - Consent-based filtering
 * - Enablement and installer validation
 * - Provider activation and user state coordination
 *
 * @param context Android [Context] used for installer checks and internal logic.
 * @param consentManager [ConsentManager] for enforcing consent rules.
 * @param scope Scope in which all dispatch operations run.
 * @param logger [AnalyticsLogger] instance used for lifecycle logging.
 * @param providerFactories Factories whose flows supply the analytics providers.
 */
class AnalyticsManager(
    private val context: Context,
    private val consentManager: ConsentManager,
    private val scope: CoroutineScope,
    private val logger: AnalyticsLogger,
    private val providerFactories: List<AnalyticsProviderFactory>
) {
    private var enabled = false
    private val eventDispatcher = EventDispatcher(context, scope)
    private val consentFilter = ConsentFilter(consentManager, logger)
    private val eligibilityUseCase = EligibilityUseCase()
    private val installerUseCase = IsAuthorizedInstallerUseCase(logger)
    private val activeState = MutableStateFlow(false)
    private val requestChannel = Channel<AnalyticsRequest>(Channel.UNLIMITED)

    private sealed interface AnalyticsRequest {
        data class EventRequest(val event: AnalyticsEvent) : AnalyticsRequest {
            override fun toString(): String = "Event: ${event.name} ${event.parameters})"
        }

        data class LoginAnalyticsRequest(val identifyParams: AnalyticsIdentityParams) : AnalyticsRequest
        data object LogoutAnalyticsRequest : AnalyticsRequest
        data class UserAttributeRequest(val userAttributes: Map<String, Any?>) : AnalyticsRequest
    }

    init {
        sendAnalyticsWhenReady()
    }

    private fun allowedAnalyticsRequests(): Flow<AnalyticsRequest> = activeState
        .flatMapLatest { active -> if (active) requestChannel.receiveAsFlow() else emptyFlow() }
        .filter(::isRequestAllowed)

    private fun sendAnalyticsWhenReady() {
        scope.launch {
            allowedAnalyticsProviders()
                .flatMapLatest { providers ->
                    allowedAnalyticsRequests().mapLatest { request ->
                        providers.forEach { provider -> provider.dispatchToProvider(request) }
                    }
                }
                .collect { }
        }
    }

    // Events are only checked against consent while consent filtering is switched on.
    private fun isRequestAllowed(request: AnalyticsRequest): Boolean = when (request) {
        is AnalyticsRequest.EventRequest -> !enabled || consentFilter.isAllowed(request.event)
        else -> true
    }

    /**
     * Returns a flow of currently active analytics providers based on install source validation.
     */
    fun allowedAnalyticsProviders(): Flow<List<AnalyticsProvider>> =
        if (installerUseCase.isInstalledFromPlayStore(context)) {
            combine(providerFactories.map { it.providerFlow() }) { it.toList() }
        } else {
            flowOf(emptyList())
        }

    /**
     * Sets and applies user attributes to all providers.
     */
    fun applyUserAttributes(userAttributes: Map<String, Any?>) {
        scope.launch {
            eventDispatcher.setUserAttributes(userAttributes)
            requestChannel.send(AnalyticsRequest.UserAttributeRequest(userAttributes))
        }
    }

    val trackerId: String
        get() = eventDispatcher.trackerId

    /**
     * Identifies a user and notifies all providers.
     * @param loginParams The identity parameters to use.
     */
    fun login(loginParams: AnalyticsIdentityParams) {
        scope.launch { requestChannel.send(AnalyticsRequest.LoginAnalyticsRequest(loginParams)) }
    }

    /**
     * Resets the user state and notifies all providers.
     */
    fun logout() {
        scope.launch {
            eventDispatcher.reset()
            requestChannel.send(AnalyticsRequest.LogoutAnalyticsRequest)
        }
    }

    /**
     * Sets whether analytics should be actively dispatched.
     * @param isActive True to enable dispatching, false to pause.
     */
    fun setActive(isActive: Boolean) {
        activeState.value = isActive
    }

    /**
     * Sets whether events are checked against the user's consent before dispatch.
     * @param isActive True to apply the consent check to events.
     */
    fun setEnabled(isActive: Boolean) {
        this.enabled = isActive
    }

    /**
     * Defines super attributes that will be appended to all events.
     */
    fun setSuperAttributes(superAttributes: Map<String, String>) {
        eventDispatcher.setSuperAttributes(superAttributes)
    }

    /**
     * Dispatches an event to all valid providers.
     *
     * @param event The event to send.
     */
    fun track(event: AnalyticsEvent) {
        scope.launch {
            eventDispatcher.trackEvent(event)
            requestChannel.send(AnalyticsRequest.EventRequest(event))
        }
    }

    /**
     * Handles dispatching of a single request to this analytics provider.
     *
     * @param request The request to process.
     */
    private fun AnalyticsProvider.dispatchToProvider(request: AnalyticsRequest) {
        when (request) {
            is AnalyticsRequest.EventRequest ->
                if (eligibilityUseCase.isEligible(request.event, this)) track(request.event)

            is AnalyticsRequest.UserAttributeRequest -> setUserAttributes(request.userAttributes)
            is AnalyticsRequest.LoginAnalyticsRequest -> login(request.identifyParams)
            is AnalyticsRequest.LogoutAnalyticsRequest -> logout()
        }
    }
}
