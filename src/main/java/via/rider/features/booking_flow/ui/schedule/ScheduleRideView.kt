/*
 * Builds the ride-scheduling screen. ScheduleRideView reports the opening once, then hands the
 * plan and the current selection to ArrivalDepartTabs. ArrivalDepartTabs picks the timeslot method
 * plan at the selected index and renders it through TimeslotOptionsView. A tab row is added above
 * only when there are several plans. Tab clicks only report an index to the controller, so the
 * view changes only when the caller passes in a new RideScheduleSelection.
 */
package via.rider.features.booking_flow.ui.schedule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import via.rider.features.booking_flow.ui.schedule.entities.RideScheduleSelection
import via.rider.features.booking_flow.ui.schedule.entities.RideSchedulePlan
import via.rider.features.booking_flow.ui.schedule.entities.TimeslotMethodPlan
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.util.ViewIdUtil

@Composable
private fun ArrivalDepartTabs(
    schedulePlan: RideSchedulePlan,
    rideScheduleSelection: RideScheduleSelection,
    viewController: RecurringScheduleCallbacks?,
    content: @Composable (TimeslotMethodPlan) -> Unit
) {
    // Tabs are only shown when there is more than one timeslot method to choose from
    val showTabs = remember(schedulePlan) { derivedStateOf { schedulePlan.timeslotMethodPlans.size > 1 } }
    // This index is used without checks for both tabPositions and timeslotMethodPlans, so it must
    // lie in 0 until size; with a single plan it must be 0.
    val selectedIndex = rideScheduleSelection.selectedTimeslotMethodIndex
    if (showTabs.value) {
        Column(
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // TabRow gets the same index as the indicator and the content below, so all three stay
            // in step.
            TabRow(
                selectedTabIndex = selectedIndex,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                backgroundColor = AppTheme.colors.background,
                contentColor = AppTheme.colors.primary,
                indicator = { tabPositions ->
                    with(TabRowDefaults) {
                        // tabIndicatorOffset slides the accent bar under the tab whose position
                        // matches selectedIndex.
                        Indicator(
                            modifier = Modifier.tabIndicatorOffset(tabPositions[selectedIndex]),
                            color = AppTheme.colors.accent
                        )
                    }
                },
                tabs = {
                    schedulePlan.timeslotMethodPlans.forEachIndexed { index, timeslot ->
                        Tab(
                            selected = selectedIndex == index,
                            onClick = {
                                if (viewController != null) {
                                    // Only the index is sent. The highlighted tab moves after the
                                    // controller produces a new selection, and a null controller
                                    // leaves the tabs inert.
                                    viewController.onSelectedTimeslotChange(index)
                                }
                            },
                        ) {
                            Text(
                                text = timeslot.timeslotTitle,
                                modifier = Modifier.padding(vertical = 12.dp),
                                style = AppTheme.textTokens.label
                            )
                        }
                    }
                }
            )
            // The selected plan's content is drawn inside the same Column, directly below the tab
            // row.
            content(schedulePlan.timeslotMethodPlans[selectedIndex])
        }
    } else {
        // With one plan there is no tab row, and the content is drawn without the wrapping Column.
        content(schedulePlan.timeslotMethodPlans[selectedIndex])
    }
}

@Composable
fun ScheduleRideView(
    bookingFlowEntrypoint: BookingFlowEntrypoint,
    rideSchedulePlan: RideSchedulePlan,
    rideScheduleSelection: RideScheduleSelection,
    isPickUpTimeSelected: Boolean,
    timePickerTextStyle: TextStyle,
    viewController: RecurringScheduleCallbacks?
) {
    // The Unit key makes this effect run once when the view enters composition, not on every
    // recomposition. Changed arguments will not send onScheduleOpened again.
    LaunchedEffect(Unit) {
        viewController?.onScheduleOpened(bookingFlowEntrypoint)
    }
    Column(
        verticalArrangement = Arrangement.Top,
         horizontalAlignment = Alignment.Start,
         modifier = Modifier.testTag(ViewIdUtil.addPrefix("scheduleRideView"))
    ) {
        // The lambda receives whichever plan the tabs selected. The same selection, pick-up flag,
        // text style and controller are passed through to TimeslotOptionsView.
        ArrivalDepartTabs(rideSchedulePlan, rideScheduleSelection, viewController) { timeslot ->
            TimeslotOptionsView(timeslot, rideScheduleSelection, isPickUpTimeSelected, timePickerTextStyle, viewController)
        }
    }
}
