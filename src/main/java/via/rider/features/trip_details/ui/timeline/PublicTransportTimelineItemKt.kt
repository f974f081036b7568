/*
 * Draws one public-transport leg of a trip as a bordered card with a coloured vertical timeline
 * down its left edge. TripRoutePublicTransportTimelineItem takes the leg's first line and stacks
 * the pickup block above LegStops. LegStops holds the more-departures control, a tappable duration
 * row that expands the intermediate stops, and the drop-off block. The only local state is the
 * expanded flag in LegStops. Caller callbacks pass straight through to moreDepartures, or fire
 * when the stops are expanded, and every colour falls back to defaultLineColor() when the line has
 * none.
 */
package via.rider.features.trip_details.ui.timeline

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.ModifierExtensions
import com.pelvevan.design_system.atom.BorderStyles
import com.pelvevan.design_system.atom.PlexCard
import com.pelvevan.design_system.atom.badge.BadgeHeight
import com.pelvevan.design_system.atom.badge.PlexBadge
import com.pelvevan.design_system.molecule.PlexCell
import hinwech.neumunster.R
import via.rider.activities.multileg.MultiLegType
import via.rider.features.alternative_lines.ui.moreDepartures
import via.rider.features.common.ui.TimeOrLiveETA
import via.rider.features.proposal.model.LineColor
import via.rider.features.proposal.model.defaultLineColor
import via.rider.features.trip_details.model.TripRoutePublicTransportLegUIModel
import via.rider.frontend.entity.directions.AlternativeLine

/**
 * Adapts the leg to moreDepartures, giving alternativeLines as the departures before pickup and
 * alternativeLinesAfterPickup as those after it. A missing moreDeparturesSubtitle is passed on as
 * an empty string rather than null.
 */
@Composable
private fun LegMoreDepartures(
    leg: TripRoutePublicTransportLegUIModel,
    line: TripRoutePublicTransportLegUIModel.Line,
    onLegsChanged: (List<AlternativeLine>) -> Unit,
    onDropOffSelected: (String?) -> Unit,
    onStopsSelected: (String?, List<AlternativeLine>) -> Unit
) {
    // The onLinesChanged lambda ignores whatever moreDepartures hands it and always reports the
    // leg's own alternativeLines sorted by LegAlternativeLinesComparator. The drop-off and stops
    // callbacks are forwarded unchanged.
    moreDepartures(
        color = line.lineColor ?: defaultLineColor(),
        departuresAfterPickup = leg.alternativeLinesAfterPickup,
        departuresBeforePickup = leg.alternativeLines,
        originPickupEta = leg.moreDeparturesSubtitle ?: "",
        type = leg.type,
        onLinesChanged = {
            onLegsChanged(leg.alternativeLines.sortedWith(LegAlternativeLinesComparator()))
        },
        onDropOffSelected = onDropOffSelected,
        onStopsSelected = onStopsSelected
    )
}

/**
 * Top block of the leg: the transport icon and the start of the coloured line on the left, with
 * line badges, an optional pickup note and the departure time beside them.
 */
@Composable
private fun LegPickup(
    leg: TripRoutePublicTransportLegUIModel,
    line: TripRoutePublicTransportLegUIModel.Line
) {
    val lineColor = line.lineColor ?: defaultLineColor()

    // IntrinsicSize.Max makes the row as tall as its tallest child, so the weighted line in the
    // left column stretches to the full height of the cell.
    Row(
        modifier = Modifier.height(IntrinsicSize.Max),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // A null leg type is turned into an empty string, so the lookup always gets a value and
        // falls back to the bus icon when nothing matches.
        TransportationRoundedTimeLineVerticalLine(plexIconForLegType(leg.type.orEmpty()), lineColor.color)
        Column(
            modifier = Modifier.wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            PlexCell(
                verticalAlignment = Alignment.Top,
                contentPadding = PaddingValues(top = AppTheme.PlexTheme.dimens.spacingS),
                title = {
                    val pickupPrefix = stringResource(R.string.publicTransportationDepartureTimeAccessibilityLabel)
                    val pickupTime = line.pickupEta
                    val pickupDescription = pickupTime?.let {
                        val liveSuffix = line.livePickupEtaAccessibility?.let { ", $it" } ?: ""
                        "$pickupPrefix: $pickupTime$liveSuffix"
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                            // Each line of the leg gets its own badge, but all badges use the
                            // colours of the first line passed in as line.
                            leg.lines.forEach { lineRef ->
                                val lineName = lineRef.name
                                val lineDescription = lineName?.let {
                                    stringResource(R.string.talkback_public_transportation_leg_line, it)
                                }
                                PlexBadge(
                                    height = BadgeHeight.TALL,
                                    bannerContentDescription = lineDescription,
                                    text = lineName,
                                    textStyle = AppTheme.PlexTheme.typography.badgeText,
                                    backgroundColor = lineColor.fillColor,
                                    contentColor = lineColor.color
                                )
                                // The spacer follows every badge, including the last one, so there
                                // is always a gap before the ETA column.
                                Spacer(modifier = Modifier.width(AppTheme.PlexTheme.dimens.spacingXl))
                            }
                        }
                        // Draws nothing when both the scheduled and the live pickup time are null.
                        TimelineEtaColumn(
                            pickupEta = pickupTime,
                            livePickupEta = line.livePickupEta,
                            contentDescription = pickupDescription
                        )
                    }
                },
                subtitle = {
                    leg.pickupLabel?.let { note ->
                        Text(
                            text = note,
                            modifier = Modifier.padding(top = AppTheme.PlexTheme.dimens.spacingL),
                            color = AppTheme.PlexTheme.colors.textPrimary,
                            style = AppTheme.PlexTheme.typography.caption
                        )
                    }
                }
            )
        }
    }
}


/**
 * One intermediate stop on the timeline: a circle centred on an unrounded line segment, so it
 * joins the segments above and below without a gap.
 */
@Composable
private fun LegStopRow(lineColor: LineColor, stopName: String) {
    Row(
        modifier = Modifier.height(IntrinsicSize.Max),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 56.dp width matches the other timeline columns in this file, which keeps the line at
        // the same horizontal position in every row.
        Column(
            modifier = Modifier.width(56.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            RoundedTimelineVerticalLineWithCircle(
                lineColor.color,
                Modifier.weight(1f),
                alignment = Alignment.Center,
                roundTop = false,
                roundBottom = false
            )
        }

        // The merged semantics read the stop name as one node instead of exposing the raw text.
        Text(
            text = stopName,
            modifier = Modifier
                .padding(vertical = 6.dp)
                .semantics(mergeDescendants = true) { contentDescription = stopName },
            color = AppTheme.PlexTheme.colors.textSecondary,
            style = AppTheme.PlexTheme.typography.body
        )
    }
}

/**
 * The middle of the leg: more departures, a duration row that toggles the stops, the stop list
 * itself and the drop-off. Whether the stops show depends on the local extended flag.
 */
@Composable
@Suppress("ktlint:standard:function-naming")
private fun LegStops(
    leg: TripRoutePublicTransportLegUIModel,
    line: TripRoutePublicTransportLegUIModel.Line,
    onLegsChanged: (List<AlternativeLine>) -> Unit,
    onDropOffSelected: (String?) -> Unit,
    onStopsSelected: (String?, List<AlternativeLine>) -> Unit,
    onRouteSelected: (String) -> Unit
) {
    // Held with remember only, so the list starts collapsed each time this composable enters
    // composition.
    var extended by remember { mutableStateOf(false) }
    val lineColor = line.lineColor ?: defaultLineColor()
    val expandedLabel = stringResource(R.string.talkback_expanded)
    val collapsedLabel = stringResource(R.string.talkback_collapsed)
    val stops = line.stops
    val totalDurationDescription = line.totalDurationDesc
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // More departures appear only when the line has stops; the same check gates the stop list
        // and the drop-off below.
        if (stops.isNotEmpty()) {
            LegMoreDepartures(
                leg = leg,
                line = line,
                onLegsChanged = onLegsChanged,
                onDropOffSelected = onDropOffSelected,
                onStopsSelected = onStopsSelected
            )
        }

        Row(
            modifier = Modifier.height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            VerticalLineLegItem(
                lineColor.color,
                showCircle = false,
                roundedTop = false,
                roundedBottom = false
            )

            // With no totalDurationDesc there is no clickable row, so extended stays false and the
            // intermediate stops can never be shown.
            totalDurationDescription?.let {
                Column(
                    modifier = Modifier
                        .wrapContentHeight()
                        .clickable {
                            // onRouteSelected fires only on the collapsed-to-expanded transition,
                            // never on collapse, and receives the leg id.
                            extended = !extended
                            if (extended) onRouteSelected(leg.legId)
                        }
                        .semantics(mergeDescendants = true) {
                            // Accessibility services announce the row as a button whose state is
                            // the expanded or collapsed label, read from the current value of
                            // extended.
                            role = Role.Button
                            stateDescription =
                                if (extended) expandedLabel else collapsedLabel
                        },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The trailing space keeps the duration text from touching the chevron.
                        Text(
                            text = "$totalDurationDescription ",
                            color = AppTheme.PlexTheme.colors.textSecondary,
                            style = AppTheme.PlexTheme.typography.body
                        )
                        // The icon has no description of its own; its meaning is carried by the
                        // stateDescription on the parent.
                        Icon(
                            painter = painterResource(
                                id = if (extended) R.drawable.ic_chevron_up else R.drawable.ic_dropdown_timetable
                            ),
                            contentDescription = null,
                            modifier = Modifier.width(8.dp),
                            tint = AppTheme.PlexTheme.colors.iconTint

                        )
                    }
                    // Vertical gap below the duration row.
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }

        if (stops.isNotEmpty()) {
            if (extended) {
                // The comparison uses equality, so every stop equal to the last element is
                // skipped, not only the final position. The list then ends with LegDropOff instead
                // of a plain stop row.
                stops.forEach { stop ->
                    if (stop != stops.last()) {
                        LegStopRow(lineColor, stop.name)
                    }
                }
            }
            // The drop-off is drawn whenever stops exist, expanded or not, and is absent entirely
            // for an empty stop list.
            LegDropOff(leg = leg, line = line)
        }
    }
}


@Composable
@Suppress(
    "ktlint:standard:function-naming",
    "CyclomaticComplexMethod"
)
/**
 * Shared by pickup and drop-off, despite the pickup names on its parameters: a scheduled time on
 * top and a live time below it, aligned to the end.
 */
private fun TimelineEtaColumn(
    pickupEta: String?,
    livePickupEta: String?,
    modifier: Modifier = Modifier,
    contentDescription: String? = null
) {
    if (pickupEta == null && livePickupEta == null) return
    val baseModifier = if (contentDescription != null) {
        // clearAndSetSemantics replaces the texts inside with one description, so a screen reader
        // announces the combined label once instead of each time separately.
        modifier.clearAndSetSemantics { this.contentDescription = contentDescription }
    } else {
        modifier
    }
    Column(
        modifier = baseModifier,
        horizontalAlignment = Alignment.End,
        verticalArrangement = Arrangement.Top
    ) {
        pickupEta?.let {
            Text(
                text = it,
                modifier = Modifier.padding(end = AppTheme.PlexTheme.dimens.spacingS),
                color = AppTheme.PlexTheme.colors.textPrimary,
                style = AppTheme.PlexTheme.typography.caption
            )
        }
        livePickupEta?.let {
            // When there is no scheduled time the live time sits alone, so it gets the larger
            // spacingM top padding instead of spacingXs.
            val topPadding = if (pickupEta == null) {
                AppTheme.PlexTheme.dimens.spacingM
            } else {
                AppTheme.PlexTheme.dimens.spacingXs
            }
            TimeOrLiveETA(
                modifier = Modifier.padding(top = topPadding),
                time = it,
                live = true
            )
        }
    }
}

/**
 * Left column of the pickup row: the transport icon above a weighted line with no circle and no
 * rounded bottom, so it continues into the stops section below.
 */
@Composable
@Suppress("ktlint:standard:function-naming")
private fun TransportationRoundedTimeLineVerticalLine(@DrawableRes icon: Int, lineColor: Color) {
    Column(
        modifier = Modifier.width(56.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.padding(vertical = AppTheme.PlexTheme.dimens.spacingS),
            tint = AppTheme.PlexTheme.colors.iconTint
        )
        RoundedTimelineVerticalLineWithCircle(
            lineColor,
            Modifier.weight(1f),
            showCircle = false,
            roundBottom = false
        )
    }
}

/**
 * Public entry point; all callbacks default to no-ops, so callers can pass only the ones they
 * handle.
 */
@Composable
fun TripRoutePublicTransportTimelineItem(
    leg: TripRoutePublicTransportLegUIModel,
    onLegsChanged: (List<AlternativeLine>) -> Unit = { },
    onDropOffSelected: (String?) -> Unit = { },
    onStopsSelected: (String?, List<AlternativeLine>) -> Unit = { _, _ -> },
    onRouteSelected: (String) -> Unit = { }
) {
    // first() throws NoSuchElementException when the leg has no lines, so callers must supply at
    // least one.
    val line = leg.lines.first()

    PlexCard(
        modifier = ModifierExtensions.withBorderStyle(
            modifier = Modifier.padding(horizontal = AppTheme.PlexTheme.dimens.spacingS),
            BorderStyles.standard()
        ),
        elevation = 0.dp
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LegPickup(leg, line)

            LegStops(
                leg,
                line,
                onLegsChanged,
                onDropOffSelected,
                onStopsSelected,
                onRouteSelected
            )
        }
    }
}

/**
 * A 56.dp timeline column whose line fills the available height minus spacerHeight, which is left
 * blank at the bottom. By default it shows a circle and rounds only the bottom end.
 */
@Composable
fun VerticalLineLegItem(
    color: Color,
    spacerHeight: Dp = 0.dp,
    showCircle: Boolean = true,
    circlePadding: Dp = 6.dp,
    roundedTop: Boolean = false,
    roundedBottom: Boolean = true
) {
    Column(
        modifier = Modifier.width(56.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        RoundedTimelineVerticalLineWithCircle(
            color,
            Modifier.weight(1f),
            showCircle = showCircle,
            roundTop = roundedTop,
            roundBottom = roundedBottom
        )

        Spacer(modifier = Modifier.height(spacerHeight))
    }
}

/**
 * Final block of the leg: the end of the timeline with its circle, the destination title, the
 * arrival time and optional drop-off instructions.
 */
@Composable
private fun LegDropOff(
    leg: TripRoutePublicTransportLegUIModel,
    line: TripRoutePublicTransportLegUIModel.Line
) {
    Row(
        modifier = Modifier.height(IntrinsicSize.Max),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Only the base colour is needed here, not the fill colour used by the pickup badges.
        val lineColor = line.lineColor?.color ?: defaultLineColor().color

        // Uses the defaults showCircle = true and roundedBottom = true to close the timeline. The
        // spacingXxs spacer stops the line just short of the row's bottom.
        VerticalLineLegItem(lineColor, AppTheme.PlexTheme.dimens.spacingXxs, circlePadding = 6.dp)

        Column(
            modifier = Modifier.wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(AppTheme.PlexTheme.dimens.spacingXs))
            PlexCell(
                verticalAlignment = Alignment.Top,
                contentPadding = PaddingValues(all = AppTheme.PlexTheme.dimens.spacingM),
                title = {
                    val dropoffPrefix = stringResource(R.string.publicTransportationArrivalTimeAccessibilityLabel)
                    val dropoffTime = line.dropoffEta
                    val dropoffDescription = dropoffTime?.let {
                        val liveSuffix = line.liveDropoffEtaAccessibility?.let { ", $it" } ?: ""
                        "$dropoffPrefix: $dropoffTime$liveSuffix"
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // SpaceBetween pushes the destination title to the start and the arrival
                        // times to the end of the row.
                        Text(
                            text = stringResource(R.string.publicTransportCardDestinationTitle),
                            color = AppTheme.PlexTheme.colors.textSecondary,
                            style = AppTheme.PlexTheme.typography.body
                        )
                        TimelineEtaColumn(
                            pickupEta = dropoffTime,
                            livePickupEta = line.liveDropoffEta,
                            contentDescription = dropoffDescription
                        )
                    }
                },
                subtitle = {
                    leg.dropoffInstructions?.let { instructions ->
                        Text(
                            text = instructions,
                            color = AppTheme.PlexTheme.colors.textPrimary,
                            style = AppTheme.PlexTheme.typography.caption
                        )
                    }
                }
            )
            // Bottom spacing that closes the card after the drop-off cell.
            Spacer(modifier = Modifier.height(AppTheme.PlexTheme.dimens.spacingS))
        }
    }
}

/**
 * Returns the plexIcon of the first MultiLegType whose type equals legType ignoring case, so "BUS"
 * and "bus" match the same entry. R.drawable.ic_plex_bus is returned when no entry matches.
 */
private fun plexIconForLegType(legType: String): Int {
    return MultiLegType.values().firstOrNull { it.type.equals(legType, ignoreCase = true) }
        ?.plexIcon
        ?: R.drawable.ic_plex_bus
}
