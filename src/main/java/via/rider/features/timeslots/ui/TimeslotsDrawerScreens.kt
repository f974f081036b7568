package via.rider.features.timeslots.ui

import androidx.compose.runtime.Composable
import via.rider.features.common.drawer.DrawerScreen
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.analytics.states.prescheduling.SchedulerOpenAnalyticsSource
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.proposal.SetTimeSlotsButtonClickEvent

/** Drawer screens of the timeslots flow. */
sealed class TimeslotsDrawerScreens : DrawerScreen.Modal() {

    /**
     * The timeslots picker of the proposal flow: a picked time requests proposals for it, back
     * leaves the flow.
     */
    data object Default : TimeslotsDrawerScreens() {
        @Composable
        override fun Content() {
            TimeslotsPickerDrawerScreen(
                SchedulerOpenAnalyticsSource.PROPOSALS,
                { TripStateMachine.getInstance().dispatch(ClickActivityBackButtonEvent::class.java) },
                { TripStateMachine.getInstance().dispatch(SetTimeSlotsButtonClickEvent::class.java) },
            ).Content()
        }
    }
}
