/*
 * Runs the rider app's trip flow as one process-wide state machine that starts in the map-loading
 * state and republishes its states and dispatched events as flows and LiveData. Construction
 * registers the event handlers, analytics and state serializer, then hooks two callbacks. Each
 * dispatched event is stored as the last event. Each new state goes through
 * updateStateMachineFlow, which feeds the shared flow, state flow and LiveData in order under a
 * mutex and pairs the state with the last event. Public helpers reset the booking toward pickup or
 * dropoff depending on a server feature flag, or rebook a ride by filling the selection,
 * passenger, notes and schedule repositories before dispatching the proposal event.
 */
package via.rider.statemachine

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import via.analytics.events.AnalyticsEvent
import via.rider.ViaRiderApplication
import via.rider.AppComponent
import via.rider.features.extra_passengers.di.module.ProposalFlowHelperEntryPoint
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.frontend.entity.location.UserVisibleLocation
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.managers.PlusOneTypesManager
import via.rider.model.AddressEntity
import via.rider.model.SelectionOption
import via.rider.repository.RideScheduleRepository
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.databinding.AppDataBindingComponent
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.managers.BaseServerSettings
import via.rider.model.AddressType
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.analytics.PackageNameAnalytics
import via.rider.statemachine.eventhandlers.IdleEventHandler
import via.rider.statemachine.eventhandlers.ProposalEventHandler
import via.rider.statemachine.eventhandlers.ProposalEventHandler2
import via.rider.statemachine.eventhandlers.RideFeedbackEventHandler
import via.rider.statemachine.eventhandlers.SearchEventHandler
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.serialization.StateSerializer
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.loading.MapLoadingState
import via.rider.util.StateMachineLogger
import via.smvvm.BaseStateMachine
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.analytics.AutoEventAnalyticsHandler
import via.statemachine.analytics.AutoStateAnalyticsHandler
import via.statemachine.analytics.DefaultAnalyticsLevel
import via.statemachine.logging.LoggingMiddleware

/**
 * The private constructor and the companion's lazy instance keep one machine per process. The
 * logging middleware gets the application's package name, or an empty string when the class has no
 * package.
 */
class TripStateMachine private constructor() : BaseStateMachine(
    MapLoadingState::class.java,
    IdleStatePayload(CorePayload()),
    LoggingMiddleware(
        StateMachineLogger(),
        ViaRiderApplication::class.java.`package`?.name ?: ""
    )

) {

    /**
     * initialize() sets up handlers, analytics and the serializer before either callback is
     * registered, and the event callback is registered before the state callback.
     */
    init {
        initialize()

        // Forward every dispatched event to the event flow
        subscribeToEventDispatched { event -> forwardEvent(this, event) }
        subscribe { newState, _ -> updateStateMachineFlow(newState as State<Any>) }
    }

    private val settingsManager: BaseServerSettings = RepositoriesContainer.getInstance().settingsManager

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still build a single
         * machine. The getter is renamed for the JVM because its default name, getInstance, would
         * clash with the explicit function below.
         */
        @get:JvmName("instanceValue") val instance: TripStateMachine by lazy { createInstance() }

        @JvmStatic
        fun getInstance(): TripStateMachine = instance

        private fun createInstance(): TripStateMachine {
            return TripStateMachine()
        }

        /**
         * Null events are ignored. Because lastEvent is a StateFlow, assigning an event equal to
         * the current value emits nothing to collectors.
         */
        private fun forwardEvent(
            machine: TripStateMachine,
            eventDispatched: Event<*>?,
        ) {
            eventDispatched?.apply {
                machine.lastEvent.value = eventDispatched
            }
        }

        /**
         * Passed as a function reference to setAnalyticsTracker, and it fetches the tracker from
         * the entry point on each call.
         */
        private fun trackAnalyticsEvent(event: AnalyticsEvent) {
            AnalyticsEntryPoint.get().analyticsTracker().track(event)
        }
    }

    /**
     * There is no replay and no buffer, so emit suspends until every current collector has taken
     * the state. A state emitted while nobody collects is dropped rather than kept for later
     * collectors.
     */
    private val stateSharedFlow = MutableSharedFlow<State<Any>>()

    /**
     * This is seeded with the machine's state at construction, then holds the latest state passed
     * through updateStateMachineFlow.
     */
    private val currentState = MutableStateFlow(getState())

    private val lastEvent = MutableStateFlow<Event<*>?>(null)

    /**
     * Pairs a state with the event that lastEvent held when that state arrived, and starts as no
     * event paired with the initial state.
     */
    private val eventStateTransitions = MutableStateFlow<Pair<Event<*>?, State<Any>>>(null to getState())

    /**
     * Updated through postValue, so background coroutines can set it and observers receive the
     * value on the main thread.
     */
    private val stateLiveData = MutableLiveData(getState())

    /**
     * Coroutines launched here start on the calling thread and continue on the Default pool after
     * their first suspension.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Lets only one state at a time pass through the three emissions. The kotlinx Mutex grants the
     * lock first come, first served, which keeps states in call order.
     */
    private val stateUpdateMutex = Mutex()


    private fun initialize() {
        // event handlers
        addEventHandlers(
            listOf(
                IdleEventHandler(this),
                ProposalEventHandler2(this),
                ProposalEventHandler(this),
                SearchEventHandler(this),
                RideFeedbackEventHandler(this),
            )
        )

        // analytics setup

        setAnalyticsTracker(
            ::trackAnalyticsEvent,
            AutoStateAnalyticsHandler(),
            AutoEventAnalyticsHandler()
        )
        // The package name falls back to an empty string when the class has no package, as in the
        // logging middleware.
        enableDefaultAnalytics(
            DefaultAnalyticsLevel.ERRORS,
            PackageNameAnalytics(ViaRiderApplication::class.java.`package`?.name ?: "")
        )
        stateSerializer = StateSerializer()

        // Sets the app-wide default data binding component, so constructing this machine affects
        // bindings inflated afterwards without an explicit component.
        DataBindingUtil.setDefaultComponent(AppDataBindingComponent())


    }

    /**
     * These are read-only views of the private flows and LiveData, so callers can observe but not
     * emit. stateFlow and sharedStateFlow widen the type to State<*>.
     */
    val eventFlow: StateFlow<Event<*>?> get() = lastEvent
    val eventStateFlow: StateFlow<Pair<Event<*>?, State<Any>>> get() = eventStateTransitions
    val stateFlow: StateFlow<State<*>> get() = currentState
    val liveState: LiveData<State<Any>> get() = stateLiveData
    val sharedStateFlow: SharedFlow<State<*>> get() = stateSharedFlow

    /** The address the rider is setting in the current state: origin (PICKUP), destination (DROPOFF), or null. */
    val currentAddressTypeFlow: Flow<AddressType?>
        get() = currentState.map { addressTypeOf(it) }.distinctUntilChanged()

    /**
     * Groups the three origin screens as PICKUP and the three destination screens as DROPOFF, and
     * any other state, such as MapLoadingState, gives null. With distinctUntilChanged above, going
     * from SetOriginState to EditOriginAddressState emits nothing, while moving on to
     * SetDestinationState emits DROPOFF.
     */
    private fun addressTypeOf(state: State<*>): AddressType? = when (state) {
        is SetOriginState, is EditOriginAddressState, is SetOnMapOriginState -> AddressType.PICKUP
        is SetDestinationState, is EditDestinationAddressState, is SetOnMapDestinationState -> AddressType.DROPOFF
        else -> null
    }

    /**
     * Always asks for the edit-destination reset. The flag only takes effect when the feature is
     * supported, since the pickup branch ignores it.
     */
    fun resetDefault() {
        dispatchReset(true)
    }

    /**
     * The server feature flag picks the reset. When the feature is supported, the dropoff reset
     * carries shouldResetToEditDestination; otherwise the pickup reset goes out with no payload
     * and the argument is dropped. AnalyticsParamsProvider reads an isFeatureSupported flag too,
     * to label the flow do_first or pu_first.
     */
    fun dispatchReset(shouldResetToEditDestination: Boolean = false) {
        if (settingsManager.isFeatureSupported) {
            dispatch(LegacyResetDropoffEvent::class.java, shouldResetToEditDestination)
        } else {
            dispatch(LegacyResetPickupEvent::class.java)
        }
    }

    /**
     * Books a ride again with the details of a booked one (the "I'm late" rebook): the ride's
     * origin and destination from its heartbeat, its passengers, travel reason and notes. The
     * rebook payload then takes the booking straight to validating the stored schedule.
     *
     * An ASAP rebook drops the stored schedule; otherwise the slot the caller saved is used.
     * Empty passenger and item type lists keep the types already loaded; a null passenger count
     * keeps the current count.
     */
    fun orderNewRide(
        rebookPayload: RequestingValidatePrescheduledRideStatePayload,
        isAsap: Boolean,
        heartbeatInfo: HeartbeatInfo?,
        plusOneTypePassengers: List<PlusOneType>,
        plusOneTypeItems: List<PlusOneType>,
        selectedPlusOneTypes: MutableList<PlusOneType>?,
        travelReason: String?,
        pickupNotes: String?,
        dropoffNotes: String?,
        passengerCount: Int?,
        stationArrivalTimestamp: Long?,
        passengersConfirmed: Boolean,
    ) {
        val appComponent = AppComponent.getAppComponent()

        // The new ride goes between the booked ride's origin and destination.
        val selectionRepository = appComponent.getOriginDestinationSelectionRepository()
        // A null heartbeat, or one without an origin, leaves the current origin untouched. The
        // address is null when the location has no geocoded address.
        heartbeatInfo?.origin?.let { origin ->
            selectionRepository.setOriginLocation(
                origin.latlng,
                SelectionOption.Default,
                address = origin.toAddressEntity()
            )
        }
        // The destination follows the same rule. Each side is set only when the heartbeat carries
        // it, so one side can be replaced while the other stays.
        heartbeatInfo?.destination?.let { destination ->
            selectionRepository.setDestinationLocation(
                destination.latlng,
                SelectionOption.Default,
                address = destination.toAddressEntity()
            )
        }

        // Cleared before the dispatch below, so the schedule is already gone when the rebook event
        // is handled.
        if (isAsap) {
            RideScheduleRepository.getInstance().clear()
        }

        // Passengers: the available types (when given), then the booked ride's chosen types and
        // count.
        val plusOneTypesManager = PlusOneTypesManager.getInstance()
        // Skipped only when both lists are empty. One non-empty list is enough, and the other is
        // then passed as an empty list.
        if (plusOneTypePassengers.isNotEmpty() || plusOneTypeItems.isNotEmpty()) {
            plusOneTypesManager.updatePlusOneTypes(plusOneTypePassengers, plusOneTypeItems)
        }
        // Runs after the call above, so a non-empty selection overrides the passenger types just
        // passed while reusing the same items list. For example, with passengers [A, B], items []
        // and selected [A], the last call receives [A] and [].
        selectedPlusOneTypes?.takeIf { it.isNotEmpty() }?.let { selected ->
            plusOneTypesManager.updatePlusOneTypes(selected, plusOneTypeItems)
        }
        passengerCount?.let { plusOneTypesManager.setPassengerCount(it) }
        // Written every time, so a false argument overwrites an earlier confirmation.
        ProposalFlowHelperEntryPoint.repositoryFor().passengersConfirmed = passengersConfirmed

        // A null travel reason keeps the saved one, while null notes are still passed on to the
        // notes repository.
        travelReason?.let { RepositoriesContainer.getInstance().travelReasonRepository.save(it) }
        val notesRepository = appComponent.getNotesRepository()
        notesRepository.setPickupNotes(pickupNotes)
        notesRepository.setDropoffNotes(dropoffNotes)

        // The arrival timestamp goes into the payload only when given. The event is dispatched
        // last, after every repository above has been written.
        stationArrivalTimestamp?.let { rebookPayload.setStationArrivalTimestamp(it) }
        dispatch(DestinationIsReadyForProposalEvent::class.java, rebookPayload)
    }

    /**
     * Returns null when the location has no geocoded address, so the selection call receives a
     * null address. Otherwise the short description and the geocoded address go into the entity.
     */
    private fun UserVisibleLocation.toAddressEntity(): AddressEntity? =
        geocodedAddress?.let { address -> AddressEntity(shortDescription, null, address) }

    /**
     * Called by the state subscription for each new state. With UNDISPATCHED, the launched
     * coroutine requests the lock on the caller's thread before launch returns, and that fixes the
     * order among overlapping calls.
     */
    fun updateStateMachineFlow(state: State<Any>) {
        // These run in order on a coroutine, one state at a time in call order. currentState waits
        // until shared-flow collectors take the state, and postValue may merge quick successive
        // states into the last one.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            stateUpdateMutex.withLock {
                stateSharedFlow.emit(state)
                currentState.emit(state)
                stateLiveData.postValue(state)
            }
        }
        // This runs right away, outside the coroutine, so the pair can appear before the state
        // reaches the flows above. tryEmit on a StateFlow always succeeds, and a pair equal to the
        // current one emits nothing.
        eventStateTransitions.tryEmit(lastEvent.value to state)
    }

}
