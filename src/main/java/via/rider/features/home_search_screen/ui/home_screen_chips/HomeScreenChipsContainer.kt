/*
 * Lays out a row of up to two chips: a schedule chip and a passengers chip. Whether each chip
 * shows comes from the scheduler and passengers view models, which are fetched through Hilt and
 * collected as Compose state. The mode decides which click callbacks reach the chips, whether
 * chips fill their weighted share, and which chip style is used. In search mode nothing is drawn
 * until the supplied HomeSearchChipsState reports it is ready.
 */
package via.rider.features.home_search_screen.ui.home_screen_chips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.UiComposable
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.hilt.navigation.compose.hiltViewModel
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.extension.conditional
import via.rider.components.components.homescreen_passengers.PassengersChipState
import via.rider.components.components.homescreen_passengers.PassengersCount
import via.rider.components.components.homescreen_passengers.HomePassengersViewModel
import via.rider.components.components.select_location_date_cta.SchedulerButtonViewModel
import via.rider.components.components.select_location_date_cta.SchedulerCtaState
import via.rider.features.booking_flow.repository.BookingTimingIntent
import via.rider.features.home_search_screen.viewmodel.HomeSearchChipsState
import via.rider.model.AddressType

@Composable
@UiComposable
fun HomeScreenChipsContainer(
    modifier: Modifier = Modifier,
    mode: HomeScreenChipsMode = HomeScreenChipsMode.Home,
    state: HomeSearchChipsState? = null,
    onScheduleClick: (() -> Unit)? = null,
    onScheduleSelected: ((AddressType) -> Unit)? = null,
    onPassengersClick: (() -> Unit)? = null,
) {
    // Both view models are fetched and their flows collected before the early return, so these
    // calls run on every composition whatever the mode.
    val schedulerButtonViewModel: SchedulerButtonViewModel = hiltViewModel()
    val homePassengersViewModel: HomePassengersViewModel = hiltViewModel()

    val scheduleCtaState by schedulerButtonViewModel.schedulerCtaState.collectAsState()
    val passengersState by homePassengersViewModel.passengersChipState.collectAsState()

    // A null state counts as not ready, so search mode without a state renders nothing.
    if (mode.isSearchMode() && state?.isSearchReady != true) {
        return
    }

    // In search mode both chips are always shown; otherwise each depends on its state.
    val showScheduleChip =
        !(
            mode != HomeScreenChipsMode.Search && (
                passengersState is PassengersChipState ||
                    scheduleCtaState !is SchedulerCtaState.SchedulerButtonAvailableState
                )
            )

    // Outside search mode, the schedule chip needs a SchedulerButtonAvailableState and a
    // passengers state that is not a PassengersChipState. The passengers chip needs a scheduler
    // state other than Hidden and a PassengersCount.
    val showPassengersChip =
        !(
            mode != HomeScreenChipsMode.Search && (
                scheduleCtaState is SchedulerCtaState.Hidden ||
                    passengersState !is PassengersCount
                )
            )

    // testTagsAsResourceId exposes the chips' test tags as resource ids to UI-automation tools.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .semantics { testTagsAsResourceId = true },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        if (showScheduleChip) {
            val scheduleIntent = state?.timingIntent
            // The chip is selected only for DepartLaterUnscheduled. takeIf yields null in the
            // other mode, so onScheduleClick is wired only in search mode and onScheduleSelected
            // only in home mode.
            HomeScreenScheduleChip(
                modifier =
                    Modifier
                        .weight(weight = 1f, fill = mode.isHomeMode()),
                label = scheduleIntent?.displayText(),
                isSelected = state?.timingIntent == BookingTimingIntent.DepartLaterUnscheduled,
                onClick = onScheduleClick?.takeIf { mode.isSearchMode() },
                onNavigateToDropoff = onScheduleSelected?.takeIf { mode.isHomeMode() },
                usePlexChip = mode.isSearchMode(),
            )
            // When the passengers chip is hidden, this spacer also takes weight 1, so the schedule
            // chip gets half of the free width instead of all of it.
            Spacer(
                Modifier
                    .width(AppTheme.dimensions.chipSpacing)
                    .conditional(!showPassengersChip) {
                        weight(1f)
                    },
            )
        }

        if (showPassengersChip) {
            // The chip fills its share only when the schedule chip is also shown in home mode.
            // Clicks and selection are enabled only in search mode.
            HomeScreenPassengersChip(
                modifier =
                    Modifier
                        .weight(weight = 1f, fill = showScheduleChip && mode.isHomeMode()),
                onClick = onPassengersClick?.takeIf { mode.isSearchMode() },
                selectable = mode.isSearchMode(),
            )
            // A lone passengers chip is followed by a weight-1 spacer, so the two split the free
            // width and the chip stays at the start.
            if (!showScheduleChip) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

/**
 * Equality checks mean a mode other than Home or Search is neither, so it gets no callbacks and
 * unfilled chips.
 */
fun HomeScreenChipsMode.isHomeMode(): Boolean = this == HomeScreenChipsMode.Home

fun HomeScreenChipsMode.isSearchMode(): Boolean = this == HomeScreenChipsMode.Search
