/*
 * Fetches the passenger and item types for the current city, stores them as overrides on the
 * shared PlusOneTypesManager, tells the trip state machine they arrived and logs an impression
 * event. loadPlusOneTypes is the single entry point. Success goes through storePlusOneTypes and
 * then to the caller's listener. Every failure reaches the caller's ErrorListener and is also
 * pushed into one of two error channels, chosen by the PassengersSource. Screens observe their
 * channel through getBookingFlowErrors or getIdleStateErrors.
 */
package via.rider.components.passengers

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.ViaRiderApplication
import via.rider.account.AccountRepository
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.enums.EventTypeProperty
import via.rider.analytics.logs.trip.TripActionEvent
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManagerProvider
import via.rider.features.extra_passengers.di.module.ProposalFlowHelperEntryPoint
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.frontend.entity.rider.PlusOneTypesWrapper
import via.rider.frontend.response.GetPassengersTypesResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.interfaces.ActionCallback
import via.rider.infra.logging.ViaLogger
import via.rider.managers.PlusOneTypesManager
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.proposal.preschedule.PrescheduleExtraPassengersResponseEvent
import via.rider.util.ClientUtil
import via.rider.util.PlusOneJsonUtils
import via.statemachine.Event

@HiltViewModel
internal class ExtraPassengersViewModel @Inject constructor(
    application: Application,
    private val proposalFlowHelperRepository: ProposalFlowHelperRepository,
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val analyticsService: AnalyticsTracker,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
    private val getUserIdUseCase: GetUserIdUseCase,
) : AndroidViewModel(application) {

    private val isLoadingFlow = MutableStateFlow(false)
    private val isRetryingFlow = MutableStateFlow(false)

    /**
     * Rendezvous channels: a send suspends until some collector receives, and with receiveAsFlow
     * each error reaches only one collector.
     */
    private val bookingFlowErrors = Channel<Throwable>()
    private val idleStateErrors = Channel<Throwable>()

    fun getBookingFlowErrors() = bookingFlowErrors.receiveAsFlow()
    fun getIdleStateErrors() = idleStateErrors.receiveAsFlow()

    /**
     * Only selects which error channel a failure is routed to; the request itself is the same for
     * both sources.
     */
    enum class PassengersSource {
        IdleState,
        BookingFlow,
    }

    /**
     * The loading callback is passed straight to the manager's fetch, which drives the caller's
     * progress state.
     */
    fun loadPlusOneTypes(
        source: PassengersSource,
        loading: ActionCallback<Boolean>,
        onResponse: ResponseListener<GetPassengersTypesResponse>,
        onError: ErrorListener,
    ) {
        val cityInfo = CityManagerProvider.resolve().getCity()
        val cityId = cityInfo?.cityId
        val clientDetails = getClientDetails()

        // The request needs an authenticated user, a resolved city id and client details; if any
        // is missing, the caller's listener gets a null error and the source channel gets a
        // synthetic exception, with no network call made.
        if (isUserAuthenticatedUseCase.execute().not() || cityId == null || clientDetails == null) {
            logger.warning("Missing info for calling the loadPlusOneTypes API")
            onError.onErrorResponse(null)
            onPlusOneTypeError(source, Exception("Missing info for calling the loadPlusOneTypes API"))
            return
        }

        PlusOneTypesManager.getInstance().fetchPassengerTypes(
            { response ->
                storePlusOneTypes(response)
                onResponse.onResponse(response)
            },
            {
                onError.onErrorResponse(it)
                onPlusOneTypeError(source, it)
            },
            loading,
            // Credentials are sent only when the user is not JWT-authenticated
            if (!isUserJwtAuthenticatedUseCase.execute()) accountRepository.getCredentials().orElse(null) else null,
            cityId,
            clientDetails,
        )
    }

    /**
     * The send is launched in viewModelScope, so if nothing collects the channel, the coroutine
     * stays suspended until the view model is cleared.
     */
    private fun onPlusOneTypeError(source: PassengersSource, throwable: Throwable) {
        val errors = when (source) {
            PassengersSource.IdleState -> idleStateErrors
            PassengersSource.BookingFlow -> bookingFlowErrors
        }
        viewModelScope.launch { errors.send(throwable) }
    }

    private fun storePlusOneTypes(response: GetPassengersTypesResponse) {
        logger.info("Received plus one types response with ${response.plusOneTypePassengers.size} passenger types and ${response.plusOneTypeItems.size} item types")
        // Overrides are built from copies made by copyPlusOneTypes, and they go on the
        // companion-level manager that every instance of this class shares.
        riderManager.setOverrideTypes(
            PlusOneTypesWrapper(
                PlusOneTypesManager.copyPlusOneTypes(response.plusOneTypePassengers),
                PlusOneTypesManager.copyPlusOneTypes(response.plusOneTypeItems),
            )
        )
        TripStateMachine.getInstance().dispatch(Event.Builder(PrescheduleExtraPassengersResponseEvent::class.java))
        this.trackImpression()
    }

    //region - Analytics
    private fun trackImpression() {
        // Current types take priority, and the overrides just stored are the fallback; if both are
        // null, the count and the list are logged as null.
        val plusOneTypesPassengers: List<PlusOneType>? =
            riderManager.getCurrentTypes()?.plusOneTypesPassengers
                ?: riderManager.getOverrideTypes()?.plusOneTypesPassengers

        val plusOneInfo = PlusOneJsonUtils.toJsonArray(plusOneTypesPassengers)

        // The passenger amount is the sum of currentPassengersCount over all types, e.g. types
        // with counts 1 and 2 report 3.
        val logEvent = TripActionEvent(
            null,
            null,
            AccessFromScreenEnum.Booking,
            getUserIdUseCase.execute(),
            eventTypeProperty = EventTypeProperty.impression,
            passengersAmountAccessed = plusOneTypesPassengers?.sumOf { it.currentPassengersCount },
            plusOneInfo = plusOneInfo
        )

        analyticsService.track(logEvent)
    }

    private fun getClientDetails(): ClientDetails? =
        ClientUtil(ViaRiderApplication.getInstance()).getClientDetails()
    //endregion

    companion object {
        private val logger = ViaLogger.getLogger(ExtraPassengersViewModel::class.java)
        // Same singleton that loadPlusOneTypes fetches through, resolved once when the companion
        // object is initialised.
        private val riderManager: PlusOneTypesManager = PlusOneTypesManager.getInstance()
        private val featureToggleRepository: LocalFeatureToggleRepository =
            RepositoriesContainer.getInstance().featureToggleRepository

        private val appProposalFlowHelperRepository: ProposalFlowHelperRepository =
            ProposalFlowHelperEntryPoint.repositoryFor(ViaRiderApplication.getInstance().applicationContext)
    }
}
