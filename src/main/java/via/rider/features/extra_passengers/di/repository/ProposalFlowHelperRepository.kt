package via.rider.features.extra_passengers.di.repository

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import via.rider.features.booking_flow.repository.BookingFlowSessionRepository
import via.rider.features.booking_flow.usecases.BookingScheduleRideSelectViewModelDelegate
import via.rider.features.booking_flow.usecases.RideDetailsSelectDelegate
import via.rider.features.extra_passengers.di.module.ProposalFlowHelperEntryPoint
import via.rider.features.passengers_and_luggage.PassengerAndLuggageSelectionDelegate
import via.rider.infra.logging.ViaLogger
import via.rider.managers.PlusOneTypesManager
import via.rider.repository.RideScheduleRepository
import via.rider.statemachine.payload.CorePayload
import via.rider.viewmodel.mapactivity.OriginDestinationSelectionRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProposalFlowHelperRepository @Inject constructor(
    private val rideScheduleRepository: RideScheduleRepository,
    private val concessionPlusOneResponseManager: PlusOneTypesManager,
    private val rideDetailsSelectDelegate: RideDetailsSelectDelegate,
    private val passengerSelectDelegate: PassengerAndLuggageSelectionDelegate,
    private val scheduleRideDelegate: BookingScheduleRideSelectViewModelDelegate,
    private val originDestinationUserSelectionRepository: OriginDestinationSelectionRepository,
    private val bookingFlowSessionRepository: BookingFlowSessionRepository
) {
    
    companion object {
        private val logger = ViaLogger.getLogger(ProposalFlowHelperRepository::class.java)
        
        @JvmStatic
        fun repositoryFor(context: Context): ProposalFlowHelperRepository {
            // Passes the application context so that an Activity or View context is never used for
            // the SingletonComponent entry-point lookup.
            return ProposalFlowHelperEntryPoint.repositoryFor(context.applicationContext)
        }
    }

    /**
     * A plain field, separate from scheduleReadyFlow, so changing it notifies no collector.
     */
    private var scheduleProposed = false
    val scheduleReadyFlow = MutableStateFlow(false)

    val proposalReadyFlow = MutableStateFlow(false)


    var passengersConfirmed = false

    var rideDetailsConfirmed = false

    var luggageConfirmed = false

    var scheduleConfirmed = false

    var proposalId: String? = null

    /**
     * Set to true when the toolbar back button is pressed during the booking flow; the booking
     * steps read it to step back, and set it to false once handled.
     */
    val backPressedFlow = MutableStateFlow(false)

    /**
     * Set to true when the user leaves the booking flow from the toolbar, asking the booking steps
     * to start over; they set it to false once handled.
     */
    val resetFlow = MutableStateFlow(false)

    private val bottomSheetExpanded = MutableStateFlow(false)

    /**
     * Whether the addresses bottom sheet is expanded, as last reported while it was visible.
     */
    val bottomSheetExpandedFlow: StateFlow<Boolean> = bottomSheetExpanded.asStateFlow()

    fun setBottomSheetExpanded(expanded: Boolean) {
        bottomSheetExpanded.value = expanded
    }

    var scheduledTime: Long? = null


    // cleared in resetFlow
    private var corePayload: CorePayload = CorePayload()
    
    fun getCorePayload(): CorePayload = corePayload
    fun setCorePayload(payload: CorePayload) {
        corePayload = payload
    }

    private var originText: String = ""
    private var destinationText: String = ""

    /** The passengers label last shown on the home screen chip. */
    var passengersText: String = ""

    fun getOriginText(): String = originText
    fun getDestinationText(): String = destinationText
    fun setDestinationText(destination: String) {
        destinationText = destination
    }

    fun getScheduleProposed(): Boolean {
        return scheduleProposed
    }

    fun setScheduleProposed(isReady: Boolean) {
        scheduleProposed = isReady
    }

    /**
     * Resets all proposal flow state and caches.
     */
    fun resetFlow() {
        // Clears the collaborators and local state first and updates resetTimestamp last. This way
        // resetEvents listeners only see state that is already fully cleared.
        rideScheduleRepository.clear()
        concessionPlusOneResponseManager.resetToCachedPlusOneTypes()
        scheduleProposed = false
        scheduleReadyFlow.value = false
        proposalReadyFlow.value = false
        passengersConfirmed = false
        rideDetailsConfirmed = false
        luggageConfirmed = false
        scheduleConfirmed = false
        proposalId = null
        scheduledTime = null
        corePayload = CorePayload()
        rideDetailsSelectDelegate.clear()
        passengerSelectDelegate.clearSelectionState()
        scheduleRideDelegate.reset()
        originDestinationUserSelectionRepository.clearDestinationSelection()
        bookingFlowSessionRepository.clearSession()
        // The back and reset requests are handled by this reset.
        backPressedFlow.value = false
        resetFlow.value = false
        logger.info("proposal flow reset")
        // fire reset event for listeners
        resetTimestamp.value = System.currentTimeMillis()
    }

    private val resetTimestamp = MutableStateFlow(0L)
    // emits once per reset timestamp
    val resetEvents: Flow<Unit> = resetTimestamp.filter { it != 0L }.map { }

    /**
     * Resets only the schedule delegate. scheduleProposed, scheduleReadyFlow, scheduleConfirmed
     * and scheduledTime keep their values, and no reset event is fired.
     */
    fun resetSchedule() {
        logger.info("proposal schedule reset")
        scheduleRideDelegate.reset()
    }
}
