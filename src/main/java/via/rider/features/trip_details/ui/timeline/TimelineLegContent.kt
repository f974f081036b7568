/*
 * Renders one walking leg of a trip timeline as a row. The left column holds a walking icon and,
 * when the model asks for it, a dashed vertical line. The right column holds the leg's
 * instructions and duration. The row takes its height from its children's minimum intrinsic
 * heights, and the weighted dashed line stretches to fill whatever height the column has left. A
 * title or subtitle that is null is simply left out.
 */
package via.rider.features.trip_details.ui.timeline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.molecule.PlexCell
import hinwech.neumunster.R
import via.rider.features.trip_details.model.WalkingLegUIModel

@Composable
fun TripRouteWalkingTimelineItem(model: WalkingLegUIModel) {
    // IntrinsicSize.Min gives the row a bounded height; without it the weight and fillMaxHeight
    // inside the columns would have no fixed height to share.
    Row(
        modifier = Modifier.height(IntrinsicSize.Min),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        DashedLegTypeTimeLine(model = model)
        WalkingLegContentColumn(
            title = model.instructions,
            subtitle = model.durationTime
        )
    }
}

@Composable
private fun DashedLegTypeTimeLine(model: WalkingLegUIModel) {
    Column(
        modifier = Modifier.padding(
            start = PlexTheme.spacing.horizontalPadding,
            end = PlexTheme.spacing.timelineGap
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The same iconSpacing sits above the icon and, as bottom padding, below it, so the icon's
        // gap to the top matches its gap to the dashed line.
        Spacer(modifier = Modifier.height(PlexTheme.spacing.iconSpacing))
        Icon(
            painter = painterResource(id = R.drawable.ic_walking_leg),
            contentDescription = null,
            modifier = Modifier.padding(bottom = PlexTheme.spacing.iconSpacing),
            tint = PlexTheme.colors.textSecondary
        )

        // The dashed line fills the remaining height below the icon
        if (model.isIncludeTrailingTimelineDots) {
            // weight(1f) gives the line all the column height left after the spacer and icon; when
            // the flag is false, nothing fills that space.
            TripRouteTimelineVerticalDashedLine(
                color = PlexTheme.colors.outline,
                modifier = Modifier.Companion.weight(1f)
            )
        }
    }
}

@Composable
private fun WalkingLegContentColumn(title: String?, subtitle: String?) {
    Column(
        modifier = Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Equal weights on this spacer and the one below the cell split the spare height evenly,
        // which centres the cell vertically.
        Spacer(modifier = Modifier.weight(1f))
        val verticalPadding = PlexTheme.spacing.verticalPadding
        PlexCell(
            contentPadding = PaddingValues(
                top = verticalPadding,
                end = PlexTheme.spacing.horizontalPadding,
                bottom = verticalPadding,
            ),
            title = {
                WalkingLegTitle(title)
            },
            subtitle = {
                WalkingLegSubtitle(subtitle)
            }
        )

        Spacer(modifier = Modifier.weight(1f))
    }
}

@Composable
private fun WalkingLegTitle(title: String?) {
    // A null title draws nothing, so the cell's title slot stays empty.
    title?.let {
        Text(
            text = title,
            style = PlexTheme.typography.title,
            color = PlexTheme.colors.textPrimary
        )
    }
}

@Composable
private fun WalkingLegSubtitle(subtitle: String?) {
    subtitle?.let {
        // The top padding separates the subtitle from the title and applies even when the title is
        // null.
        Text(
            modifier = Modifier.padding(top = PlexTheme.spacing.textSpacing),
            text = subtitle,
            style = PlexTheme.typography.subtitle,
            color = PlexTheme.colors.textSecondary
        )
    }
}
