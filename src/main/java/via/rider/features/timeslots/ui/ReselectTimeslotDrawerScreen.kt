/*
 * A modal drawer for picking a new timeslot. Content builds a drawer router from the application
 * context and passes the texts and two click handlers to the drawer content. The primary action
 * closes the drawer and then dispatches the set-timeslots event on the trip state machine. The
 * secondary action runs the cancel callback and then closes the drawer.
 */
package via.rider.features.timeslots.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.proposal.SetTimeSlotsButtonClickEvent

/**
 * The chosen time can no longer be booked: the rider picks another timeslot and proposals are
 * requested for it, or dismisses.
 */
class ReselectTimeslotDrawerScreen(
    private val entrypoint: BookingFlowEntrypoint,
    private val description: String,
    private val title: String,
    private val confirmButtonText: String,
    private val cancelButtonText: String,
    private val onCancelButtonClicked: () -> Unit,
) : DrawerScreen.Modal() {

    /**
     * A shorter form that uses the prescheduled-unavailable entrypoint and a cancel callback that
     * does nothing. Note that message becomes the description, and that title comes first here but
     * second in the primary constructor.
     */
    constructor(title: String, message: String, primaryButtonLabel: String, secondaryButtonLabel: String) :
        this(BookingFlowEntrypoint.PrescheduledUnavailable, message, title, primaryButtonLabel, secondaryButtonLabel, {})

    @Composable
    override fun Content() {
        val router = DrawerRouterProvider.createRouter(LocalContext.current.applicationContext)
        ReselectTimeslotDrawerContent(
            bookingFlowEntrypoint = entrypoint,
            title = title,
            subtitle = description,
            primaryButtonText = confirmButtonText,
            secondaryButtonText = cancelButtonText,
            onSecondaryClick = {
                onCancelButtonClicked()
                router.closeDrawer()
            },
            onPrimaryClick = {
                router.closeDrawer()
                TripStateMachine.getInstance().dispatch(SetTimeSlotsButtonClickEvent::class.java)
            },
        )
    }
}
