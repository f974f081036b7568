/*
 * Renders one row for an alternative transit line: a colored line-number badge and a head sign on
 * the left, and optional departure and arrival times on the right. AlternativeLine lays out the
 * row. It passes the two times to DepartureArrivalTime, which hands each non-null time to TimeText
 * as an icon-and-text pair. A single scroll state is shared by the fading-edge modifier and the
 * scrolling row, so the fade follows the scroll position. Accessibility descriptions are built
 * from string resources at each level and merged, so screen readers read the row as grouped units.
 */
package via.rider.features.alternative_lines.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.atom.badge.BadgeHeight
import com.pelvevan.design_system.atom.badge.PlexBadge
import com.pelvevan.design_system.extension.horizontalFadingEdge

import hinwech.neumunster.R

import via.rider.features.proposal.model.LineColor

/**
 * Both times are nullable and each is shown only when present, so passing null for both leaves
 * only the badge and head sign.
 */
@Composable
fun AlternativeLine(
    modifier: Modifier = Modifier,
    lineNumber: String,
    lineColor: LineColor,
    headSign: String,
    departureTime: String?,
    arrivalTime: String?,
) {
    // The same state must drive both horizontalFadingEdge and horizontalScroll below; separate
    // states would let the fade drift from the actual scroll offset.
    val scrollState = rememberScrollState()
    val colors = AppTheme.colors
    val typography = AppTheme.typography

    // Merging descendants makes the badge, head sign and times one accessibility node, and the
    // traversal group keeps screen-reader focus order within the row.
    Row(
        modifier = modifier
            .semantics(mergeDescendants = true) {
                isTraversalGroup = true
            },
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the scrolling area only the width left after the time column is
        // measured, so a long head sign scrolls instead of pushing the times off screen.
        Box(
            modifier = Modifier.horizontalFadingEdge(scrollState)
                .weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            Row(
                modifier = Modifier
                    .horizontalScroll(
                        state = scrollState,
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The spoken description comes from a formatted resource with lineNumber as its
                // argument, separate from the visible badge text.
                PlexBadge(
                    bannerContentDescription = stringResource(
                        R.string.talkback_public_transportation_leg_line,
                        lineNumber
                    ),
                    height = BadgeHeight.TALL,
                    text = lineNumber,
                    textStyle = typography.label,
                    backgroundColor = lineColor.fillColor,
                    contentColor = lineColor.textColor,
                )
                Text(
                    modifier = Modifier.padding(start = 14.dp),
                    text = headSign,
                    color = colors.textPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = typography.body,
                )
            }
        }

        DepartureArrivalTime(
            departureTime = departureTime,
            arrivalTime = arrivalTime,
        )
    }
}

/**
 * Right-aligns up to two stacked times, with departure above arrival. Departure uses the stronger
 * caption style to stand out.
 */
@Composable
private fun DepartureArrivalTime(
    departureTime: String?,
    arrivalTime: String?,
) {
    val typography = AppTheme.typography
    val space = AppTheme.spaceStyles
    Column(
        modifier = Modifier
            .padding(
                start = space.medium,
                end = space.small,
            )
            .semantics(mergeDescendants = true) {
                isTraversalGroup = true
            },
        horizontalAlignment = Alignment.End,
        verticalArrangement = Arrangement.Center,
    ) {
        // Each spoken label joins a fixed phrase with the time through the two-value resource, for
        // example depart-at text plus "10:15".
        if (departureTime != null) {
            TimeText(
                iconRes = R.drawable.ic_pickup_suggestion,
                text = departureTime,
                style = typography.captionStrong,
                contentDescription = stringResource(
                    R.string.talkback_two_values,
                    stringResource(R.string.scheduler_depart_at),
                    departureTime
                )
            )
        }
        if (arrivalTime != null) {
            TimeText(
                iconRes = R.drawable.ic_dropoff_suggestion,
                text = arrivalTime,
                style = typography.caption,
                contentDescription = stringResource(
                    R.string.talkback_two_values,
                    stringResource(R.string.scheduler_arrive_by),
                    arrivalTime
                )
            )
        }
    }
}

/**
 * Draws a 14 dp tinted icon followed by the time text, and replaces the semantics of both with a
 * single description.
 */
@Composable
private fun TimeText(
    @DrawableRes iconRes: Int,
    text: String,
    style: TextStyle,
    contentDescription: String? = null,
) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier
            .clearAndSetSemantics {
                contentDescription?.let {
                    this.contentDescription = it
                }
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        PlexIcon(
            resId = iconRes,
            modifier = Modifier.size(14.dp),
            tint = colors.iconPrimary,
        )
        Text(
            modifier = Modifier.padding(start = 4.dp),
            text = text,
            color = colors.textPrimary,
            style = style
        )
    }
}
