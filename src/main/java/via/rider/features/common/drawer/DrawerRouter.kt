/*
 * Keeps the one drawer screen to show in a state flow that starts as Hidden, plus a separate
 * optional announcement. Each show method builds a specific DrawerScreen and passes it to
 * showScreen, which logs it and replaces the current value, while hide swaps in a new Hidden.
 * Observers can read the same flow through several accessors, as LiveData, or as a visibility flow
 * of booleans. As a StateFlow, it keeps only the latest screen, and setting a value equal to the
 * current one emits nothing.
 */
package via.rider.features.common.drawer

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.pelvevan.design_system.atom.ExpandedType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import via.rider.activities.multileg.AnalyticsDataForMultileg
import via.rider.features.booking_flow.ui.BookingFlowDrawer
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.booking_flow.usecases.BookingStepType
import via.rider.features.home_search_screen.HomeSearchDrawerScreen
import via.rider.features.proposal.ui.ProposalDrawerScreen
import via.rider.features.proposal.ui.ProposalsLoadingDrawerScreen
import via.rider.features.proposal_terms_and_conditions.model.ProposalTermsAndConditionsModel
import via.rider.features.proposal_terms_and_conditions.ui.ProposalTermsAndConditionsDrawerScreen
import via.rider.features.trip_details.model.PickupTimeConfig
import via.rider.features.trip_details.ui.DraggableRideDetailsDrawerScreen
import via.rider.features.trip_details.ui.DraggableTripDetailsDrawerScreen
import via.rider.frontend.entity.ride.recurring.RecurringType
import via.rider.infra.logging.ViaLogger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DrawerRouter @Inject constructor() {
    private val logger = ViaLogger.getLogger(DrawerRouter::class.java)

    /**
     * A new Hidden instance is the starting value, so the drawer stays invisible until a show
     * method runs.
     */
    private val drawerScreen = MutableStateFlow<DrawerScreen>(DrawerScreen.Hidden())
    /**
     * Null means no announcement is shown.
     */
    private val announcementScreen = MutableStateFlow<AnnouncementScreen?>(null)

    /**
     * Logs every value the flow delivers, starting with the first Hidden, on the main dispatcher.
     * Values set in quick succession may be merged, so only the last one gets logged.
     */
    init {
        drawerScreen
            .onEach { screen ->
                logger.info("Switch to drawer screen: $screen")
            }
            .launchIn(CoroutineScope(Dispatchers.Main.immediate))
    }

    /**
     * Every screen change except hiding goes through here, so each one is logged before observers
     * see it.
     */
    private fun showScreen(screen: DrawerScreen) {
        logger.info("Show drawer screen: $screen")
        drawerScreen.value = screen
    }

    /**
     * Gives read-only access to the same flow. currentScreen and getActiveDrawerRouteFlow return
     * the same object.
     */
    val drawerScreenFlow: StateFlow<DrawerScreen> get() = drawerScreen

    val currentScreen: StateFlow<DrawerScreen> get() = drawerScreen

    fun getActiveDrawerRouteFlow(): StateFlow<DrawerScreen> = drawerScreen

    /**
     * Calls asLiveData on every call, so each caller gets its own LiveData. It collects the flow
     * only while it has active observers.
     */
    fun getScreenEvents(): LiveData<DrawerScreen> = getDrawerScreenLiveData()

    fun getAnnouncementFlow(): StateFlow<AnnouncementScreen?> = announcementScreen

    fun getDrawerScreenLiveData(): LiveData<DrawerScreen> = drawerScreen.asLiveData()

    fun hide() {
        logger.info("Show drawer screen: HIDE")
        drawerScreen.value = DrawerScreen.Hidden()
    }

    fun closeDrawer() = hide()

    fun open(screen: DrawerScreen) {
        showScreen(screen)
    }

    fun clearAnnouncement() {
        announcementScreen.value = null
    }

    /**
     * Reads the current value and is true for any screen other than Hidden.
     */
    fun isDrawerVisible(): Boolean = drawerScreenFlow.value !is DrawerScreen.Hidden

    /**
     * distinctUntilChanged stops repeats. Going from Hidden to a proposal screen emits true, but
     * then moving to trip details emits nothing.
     */
    val isDrawerVisibleFlow: Flow<Boolean> get() =
        drawerScreenFlow.map { screen -> screen !is DrawerScreen.Hidden }.distinctUntilChanged()

    @Deprecated("")
    fun show(screen: DrawerScreen) {
        showScreen(screen)
    }

    @Deprecated("")
    fun showAnnouncement(announcementScreen: AnnouncementScreen): AnnouncementHandle {
        this.announcementScreen.value = announcementScreen
        return object : AnnouncementHandle {}
    }

    fun showProposalTermsAndConditions(
        proposalTermsAndConditionsModel: ProposalTermsAndConditionsModel,
        onTermsAndConditionsAccepted: () -> Unit,
        onBack: () -> Unit,
    ) {
        showScreen(
            ProposalTermsAndConditionsDrawerScreen(
                proposalTermsAndConditionsModel,
                onTermsAndConditionsAccepted,
                onBack
            ))
    }

    /**
     * Opens the search drawer collapsed unless another expansion state is given.
     */
    fun showHomeSearch(initialState: ExpandedType = ExpandedType.Collapsed) {
        showScreen(HomeSearchDrawerScreen(initialState))
    }

    fun showBookingFlow(
        bookingFlowEntrypoint: BookingFlowEntrypoint,
        onBack: () -> Unit,
    ) {
        // Opens the booking flow at the passengers step.
        showScreen(
            BookingFlowDrawer(
                BookingStepType.PassengersStepKind,
                bookingFlowEntrypoint,
                onBack,
            ))
    }

    fun showProposal() {
        showScreen(ProposalDrawerScreen())
    }

    fun showProposalsLoading() {
        showScreen(ProposalsLoadingDrawerScreen())
    }

    fun showBookingFlowVariant(
        bookingFlowEntrypoint: BookingFlowEntrypoint,
        onBack: () -> Unit,
        onSelected: (() -> Unit)? = null,
    ) {
        // This variant opens the same flow at the schedule step instead; onSelected runs once the
        // rider has chosen the time there.
        showScreen(
            BookingFlowDrawer(
                BookingStepType.ScheduleStepKind,
                bookingFlowEntrypoint,
                onBack,
                onSelected,
            ))
    }

    fun showTripDetails(
        proposalId: String,
        proposalType: String?,
        recurringRideType: RecurringType?,
        analyticsData: AnalyticsDataForMultileg?,
        onClosed: () -> Unit,
        openedByUser: Boolean = false,
        showImLateOption: Boolean = false,
        showFooter: Boolean,
        passengersCount: Int?,
        proposalPrice: String? = null,
        pickupTimeConfig: PickupTimeConfig? = null,
        liveTripIds: Map<String, Boolean> = emptyMap()
    ) {
        // Arguments go in by position, in an order that differs from this method's parameters:
        // openedByUser comes after liveTripIds and onClosed comes last. Reordering them here would
        // pass values into the wrong slots.
        showScreen(
            DraggableTripDetailsDrawerScreen(
                proposalId,
                proposalType,
                recurringRideType,
                analyticsData,
                showImLateOption,
                showFooter,
                passengersCount,
                proposalPrice,
                pickupTimeConfig,
                liveTripIds,
                openedByUser,
                onClosed))
    }

    /**
     * Takes no arguments, so the screen has to get its ride data elsewhere.
     */
    fun showRideDetails() {
        showScreen(DraggableRideDetailsDrawerScreen())
    }

}
