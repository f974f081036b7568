/*
 * Draws the first and last rows of the trip route timeline. The start item, the end item and the
 * end-leg renderer all go through one private row. They share its 56 dp icon column, its weighted
 * place text and its optional trailing time, and differ only in the icon passed in. The walking
 * leg content just hands its model to the walking timeline item.
 */
package via.rider.features.trip_details.ui.timeline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import via.rider.features.trip_details.model.TripRouteEndLegUiModel
import via.rider.features.trip_details.model.TripRouteStartLegUIModel
import via.rider.features.trip_details.model.TripRouteWalkingLegUIModel

/**
 * A start or end row of the route timeline: the icon in the timeline column, the place and, when
 * known, the time at the end of the row.
 */
@Composable
private fun TimelineEndpointRow(icon: @Composable () -> Unit, text: String, time: String?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(end = AppTheme.spacing.medium, top = AppTheme.spacing.small, bottom = AppTheme.spacing.small),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // A fixed 56 dp column keeps the start and end icons centred on the same x whatever icon
        // is passed.
        Column(modifier = Modifier.width(56.dp), horizontalAlignment = Alignment.CenterHorizontally) { icon() }
        // Weight 1 gives the place all the width left after the icon and time, so a long place
        // wraps instead of pushing the time off the row.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style = AppTheme.typography.title,
            color = AppTheme.colors.textPrimary,
        )
        // With a null time no second text is drawn, and the place text takes the whole remaining
        // width.
        time?.let { Text(text = it, style = AppTheme.typography.body, color = AppTheme.colors.textSecondary) }
    }
}

@Composable
fun TripRouteStartTimelineItem(icon: @Composable () -> Unit, text: String = "", time: String? = null) {
    TimelineEndpointRow(icon, text, time)
}

@Composable
fun TripRouteEndTimelineItem(tripIconProviderCallback: @Composable () -> Unit, text: String = "", time: String? = null) {
    TimelineEndpointRow(tripIconProviderCallback, text, time)
}

@Composable
fun TripRouteStartLegContent(model: TripRouteStartLegUIModel) {
    // The start icon always comes from the shared singleton lambda, never from the model; only
    // text and time are read from it.
    TripRouteStartTimelineItem(TripRouteStartTimelineItemSingletons.iconLambda, model.text, model.time)
}

@Composable
fun TripRouteWalkingLegContent(model: TripRouteWalkingLegUIModel) {
    TripRouteWalkingTimelineItem(model)
}

/**
 * Draws the legs whose models hold no drawing of their own.
 */
object TimelineLegRenderer {
    @Composable
    fun drawLeg(endLegUiModel: TripRouteEndLegUiModel) {
        // The end row always gets the end flag icon; only its text and time come from the end leg
        // model.
        TripRouteEndTimelineItem(TripRouteEndTimelineItemComposables.endFlagIconLambda, endLegUiModel.text, endLegUiModel.time)
    }
}
