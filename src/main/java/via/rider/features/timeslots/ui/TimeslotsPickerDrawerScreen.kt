/*
 * Shows a modal drawer where the rider picks a prescheduling timeslot, hosting classic Android
 * views inside Compose. WithScope wraps the content: it adds back handling only when a back
 * callback was given, and it logs a scheduler impression once the screen enters composition.
 * Content shows the timeslot view and, after the view model reports loading is done, a schedule
 * button that confirms the choice on the view model before it notifies the caller.
 */
package via.rider.features.timeslots.ui

import android.view.LayoutInflater
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import com.pelvevan.design_system.AppTheme
import hinwech.neumunster.R
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.trip.SchedulerImpressionAnalyticsEvent
import via.rider.components.CustomButton
import via.rider.components.timepicker.ProposalPreschedulingView
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.timeslots.viewmodel.PrescheduleTimeslotsViewModel
import via.rider.statemachine.analytics.states.prescheduling.SchedulerOpenAnalyticsSource

/**
 * A null onBackPressed turns off both system back handling and the view's own back button.
 */
internal class TimeslotsPickerDrawerScreen(
    private val source: SchedulerOpenAnalyticsSource,
    private val onBackPressed: (() -> Unit)?,
    private val onTimeslotSelected: () -> Unit
) : DrawerScreen.Modal() {
    @Composable
    override fun Content() {
        val viewModel: PrescheduleTimeslotsViewModel = hiltViewModel()
        // observeAsState yields null until the LiveData emits, so the check below treats both null
        // and false as not loaded.
        val isLoaded by viewModel.isLoadedLiveData.observeAsState()

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AndroidView(
                factory = { ctx ->
                    ProposalPreschedulingView(ctx).apply {
                        setupForCompose()
                        // The safe call makes this click do nothing when no back callback was
                        // given.
                        setOnBackClickListener { onBackPressed?.invoke() }
                    }
                }
            )
            // The schedule button is only shown once the timeslots have loaded
            if (isLoaded == true) {
                // The factory runs each time this branch enters composition, so the button is
                // built again if isLoaded turns false and then true.
                AndroidView(
                    factory = { ctx ->
                        LayoutInflater.from(ctx)
                            .inflate(R.layout.proposal_done_button_compose, null, false)
                            .let { v ->
                                (v as? CustomButton)
                                    ?.apply {
                                        text = ctx.getString(R.string.proposal_schedule_btn)
                                        setOnClickListener {
                                            // confirmSelection runs before onTimeslotSelected, so
                                            // the caller hears of the choice only after the view
                                            // model has handled it.
                                            viewModel.confirmSelection()
                                            onTimeslotSelected()
                                        }
                                    }
                                v
                            }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = AppTheme.dimensions.contentHorizontalPadding,
                            end = AppTheme.dimensions.contentHorizontalPadding,
                            bottom = AppTheme.dimensions.contentBottomPadding
                        )
                )
            }
        }
    }

    @Composable
    override fun WithScope(content: @Composable () -> Unit) {
        // When disabled, system back passes on to other handlers.
        BackHandler(enabled = onBackPressed != null) { onBackPressed?.invoke() }
        // The constant key makes this run once each time the screen enters composition, not on
        // recomposition.
        LaunchedEffect(true) {
            UserEngagementTracking
                .trackEvent(SchedulerImpressionAnalyticsEvent("book_ride", null, source))
        }
        content()
    }
}
