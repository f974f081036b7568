/*
 * Draws a collapsible "More departures" section next to a vertical timeline segment.
 * MoreDepartures keeps the expanded flag in remembered state and hands it to the title row, which
 * flips it on tap. When collapsed, the section shows a static subtitle. When expanded, it shows up
 * to four alternative lines and, if more exist, a chip. Expanding reports the subtitle through
 * onSubtitleChange, and tapping the chip calls onLinesChange before onMoreDeparturesClick. The
 * title row and the subtitle replace their children's accessibility semantics, so a screen reader
 * hears one combined description.
 */
package via.rider.features.alternative_lines.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexChip
import com.pelvevan.design_system.atom.PlexIcon
import hinwech.neumunster.R
import via.rider.features.proposal.mapper.LineColorMapper
import via.rider.features.proposal.model.LineColor
import via.rider.features.proposal.model.defaultLineColor
import via.rider.features.trip_details.ui.timeline.RoundedTimelineVerticalLineWithCircle
import via.rider.frontend.entity.directions.AlternativeLine
import via.rider.util.DateUtil

/**
 * The expanded flag is held with remember, not rememberSaveable, so it starts collapsed again
 * after a configuration change. It is created before the empty-list early return, so it keeps its
 * value while the list is empty.
 */
@Composable
fun MoreDepartures(
    // Color of vertical timeline for the departure's line
    currentLineColor: LineColor,
    linesAfterPickup: List<AlternativeLine>,
    allLines: List<AlternativeLine>,
    // Text to display under "More Departures"
    moreDeparturesSubtitle: String,
    // Passed to the expand and "More" callbacks
    subtitle: String?,
    // Called when the user taps the "More" chip
    onMoreDeparturesClick: () -> Unit,
    // Called with the subtitle when the user expands the list
    onSubtitleChange: (String?) -> Unit = {},
    // Called when the user taps the "More" chip, passed the subtitle and the lines that are shown (first 4)
    onLinesChange: (String?, List<AlternativeLine>) -> Unit = { _, _ -> },
){
    // Mutable state to keep track of if the 'More Departures' items are expanded or not
    val expanded = remember { mutableStateOf(false) }

    // Nothing to show without lines after pickup
    if (linesAfterPickup.isEmpty()) return

    // IntrinsicSize.Max makes the row as tall as its tallest child, which is the content column.
    // The timeline column's weight(1f) line can then stretch to that height instead of collapsing
    // to zero.
    Row(
        modifier            = Modifier.height(IntrinsicSize.Max),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment   = Alignment.Top,
    ) {
        // Vertical line column
        Column(
            modifier = Modifier.width(56.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Draws a plain line filling the row's height, with no circle and no rounded ends, in
            // the current line's color.
            RoundedTimelineVerticalLineWithCircle(
                color = currentLineColor.color,
                modifier = Modifier.weight(1f),
                showCircle = false,
                roundTop = false,
                roundBottom = false,
            )
        }

        //Content view
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .padding(
                    bottom = AppTheme.spacing.large,
                    top = AppTheme.spacing.xLarge
                ),
            horizontalAlignment = Alignment.Start
        ) {
            // The flag is flipped before it is checked, so onSubtitleChange fires only on a
            // collapsed-to-expanded change. For example, false becomes true and it is called with
            // subtitle; true becomes false and nothing is called.
            MoreDeparturesTitle(
                state = expanded,
                onClick = {
                    expanded.value = !expanded.value
                    if (expanded.value) onSubtitleChange(subtitle)
                },
                subtitle = moreDeparturesSubtitle
            )

            // Collapsed: show subtitle description instead of lines
            if(expanded.value) {

                // Render the lines for the expanded stop
                val preview = linesAfterPickup.take(4)

                // showMore compares against allLines, not linesAfterPickup. For example, 3 lines
                // after pickup and 5 in total give a 3-item preview with the chip shown. 4 and 4
                // give no chip. On a chip tap, onLinesChange receives the same first-four list as
                // the preview, and only then is onMoreDeparturesClick called.
                AlternativeLines(
                    lines = preview,
                    showMore =  allLines.size > preview.size,
                    onMoreClick = {
                        onLinesChange(subtitle, linesAfterPickup.take(4))
                        onMoreDeparturesClick()
                    }
                )
            }else{
                // Uses the non-null moreDeparturesSubtitle, not the nullable subtitle that is
                // passed to the callbacks.
                MoreDeparturesSubtitle(subtitle = moreDeparturesSubtitle)
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Title row
// ---------------------------------------------------------------------------

@Composable
private fun MoreDeparturesTitle(
    state: MutableState<Boolean>,
    onClick : () -> Unit,
    subtitle: String
) {
    // One string serves as both the visible title and the start of the spoken description.
    val title = stringResource(id = R.string.more_departures)

    // Read as the row's state description, chosen from the current value of the expanded flag.
    val talkbackExpanded  = stringResource(id = R.string.talkback_expanded)
    val talkbackCollapsed = stringResource(id = R.string.talkback_collapsed)

    // clickable comes before padding, so the bottom padding is part of the touch target.
    // clearAndSetSemantics drops the Text's and icon's own semantics, so the whole row is
    // announced as one button with the description set below.
    Row(
        modifier = Modifier
            .clickable { onClick() }
            .padding(
                start  = 0.dp,
                top    = 0.dp,
                end    = 0.dp,
                bottom = AppTheme.spacing.medium
            )
            .clearAndSetSemantics {
                role = Role.Button
                stateDescription = if (state.value) {
                    talkbackExpanded
                } else {
                    talkbackCollapsed
                }
                contentDescription = if (state.value) {
                    title  // The subtitle is not verbalized when expanded
                } else {
                    "$title, $subtitle"  // Verbalize both title and subtitle when collapsed
                }
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            modifier = Modifier
                .wrapContentWidth()
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = AppTheme.spacing.medium,
                    bottom = 0.dp
                ),
            color = AppTheme.colors.accent,
            style = AppTheme.typography.title
        )

        // The chevron points up when expanded and down when collapsed. It needs no description of
        // its own because the parent row's semantics replace it.
        PlexIcon(
            id = if (state.value)
                R.drawable.ic_chevron_up
            else
                R.drawable.ic_chevron_down,
            modifier = Modifier.width(8.dp),
            tint = AppTheme.colors.secondary
        )

    }
}

/**
 * Shown only while collapsed. Its text is the plain subtitle, but its spoken description is
 * prefixed with the section title, matching what the collapsed title row announces.
 */
@Composable
private fun MoreDeparturesSubtitle(subtitle: String) {
    val titleMoreDepartures = stringResource(R.string.more_departures)
    Text(
        text = subtitle,
        modifier = Modifier.clearAndSetSemantics {
            contentDescription = "$titleMoreDepartures, $subtitle"
        },
        color = AppTheme.colors.primary,
        style = AppTheme.typography.body
    )
}

// ---------------------------------------------------------------------------
// Lines list + "More" chip
// ---------------------------------------------------------------------------

@Composable
private fun AlternativeLines(
    modifier: Modifier = Modifier,
    lines: List<AlternativeLine>,
    showMore: Boolean,
    onMoreClick: () -> Unit
) {
    // The modifier parameter is applied only to this column, and MoreDepartures never passes one,
    // so the default Modifier is used.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
    ) {
        // A line with null lineInfo is skipped entirely, spacer included. The preview can
        // therefore show fewer than four rows even though the chip decision still uses list sizes;
        // four lines with one missing lineInfo draw three rows.
        lines.forEach { line ->
            val lineInfo = line.lineInfo ?: return@forEach
            // These are null when the trip or its timestamp is missing, and the null is passed
            // straight to the item.
            val departure = line.trip?.plannedDepartureTs?.let(DateUtil::formatTimestamp)
            val arrival   = line.trip?.destinationArrivalTs?.let(DateUtil::formatTimestamp)

            // The small spacer comes before every item, including the first, so the list never
            // starts flush against the title row.
            Spacer(modifier = Modifier.height(AppTheme.spacing.small))
            // A missing short name or head sign becomes an empty string. A color that
            // LineColorMapper returns null for falls back to defaultLineColor().
            AlternativeLineItem(
                title         = lineInfo.shortName.orEmpty(),
                lineColor     = LineColorMapper.map(lineInfo.color) ?: defaultLineColor(),
                subtitle      = lineInfo.headSign.orEmpty(),
                departureTime = departure,
                arrivalTime   = arrival,
            )
        }
        // The chip is placed after the last line, inside the same centered column.
        if (showMore) {
            MoreDeparturesChip(onMoreClick)
        }
    }
}



@Composable
private fun MoreDeparturesChip(onClick: () -> Unit) {
    // The top padding separates the chip from the last line item, and the end padding keeps it off
    // the trailing edge.
    Box(
        modifier = Modifier
            .padding(
                start  = 0.dp,
                top    = AppTheme.spacing.xLarge,
                end    = AppTheme.spacing.large,
                bottom = 0.dp
            ),
        contentAlignment = Alignment.TopStart
    ) {
        val buttonDescription = stringResource(id = R.string.alternative_lines_more)
        // The chip's content description reuses the exact string of its visible label, and the
        // role marks it as a button. mergeDescendants is false, so the child Text keeps its own
        // semantics node.
        PlexChip(
            modifier = Modifier.semantics(mergeDescendants = false) {
                role = Role.Button
                contentDescription = buttonDescription
            },
            onClick = { onClick() },
            content = {
                Text(
                    text = buttonDescription,
                    modifier = Modifier
                        .padding(
                            start  = 0.dp,
                            top    = 0.dp,
                            end    = AppTheme.spacing.medium,
                            bottom = 0.dp
                        ),
                    color = AppTheme.colors.secondary,
                    style = AppTheme.typography.body
                )
                PlexIcon(
                    id = R.drawable.ic_chevron_down,
                    modifier = Modifier.width(8.dp)
                )
            }
        )
    }
}
