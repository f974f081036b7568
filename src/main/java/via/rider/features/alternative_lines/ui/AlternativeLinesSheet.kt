/*
 * Compose UI for alternative lines. AlternativeLinesBottomSheet turns each line's info and trip
 * timestamps into AlternativeLineItem rows inside a modal sheet, and moreDepartures forwards its
 * arguments to MoreDepartures for the leg's section. Display values are derived here: missing
 * texts become empty strings, an unmapped color falls back to the default line color, and times
 * are formatted only when present.
 */
package via.rider.features.alternative_lines.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.pelvevan.design_system.AppTheme
import hinwech.neumunster.R
import via.rider.features.alternative_lines.AlternativeLinesSheetData
import via.rider.features.dialog.ModalBottomSheetDialog
import via.rider.features.proposal.mapper.LineColorMapper
import via.rider.features.proposal.model.LineColor
import via.rider.features.proposal.model.defaultLineColor
import via.rider.frontend.entity.directions.AlternativeLine
import via.rider.util.DateUtil

/**
 * One alternative line: its badge and head sign, with departure and arrival times.
 */
@Composable
fun AlternativeLineItem(
    title: String,
    lineColor: LineColor,
    subtitle: String,
    departureTime: String?,
    arrivalTime: String?,
) {
    // Renders the row at full width, passing the parameters through unchanged under
    // AlternativeLine's own names.
    AlternativeLine(
        modifier = Modifier.fillMaxWidth(),
        lineNumber = title,
        lineColor = lineColor,
        headSign = subtitle,
        departureTime = departureTime,
        arrivalTime = arrivalTime,
    )
}

/**
 * The "More departures" section of a public transport leg.
 */
@Composable
fun moreDepartures(
    color: LineColor,
    departuresAfterPickup: List<AlternativeLine>,
    departuresBeforePickup: List<AlternativeLine>,
    originPickupEta: String,
    type: String?,
    onLinesChanged: () -> Unit,
    onDropOffSelected: (String?) -> Unit,
    onStopsSelected: (String?, List<AlternativeLine>) -> Unit,
) {
    // Passes each argument straight to MoreDepartures under that composable's parameter names; for
    // example, onLinesChanged becomes onMoreDeparturesClick and departuresBeforePickup becomes
    // allLines.
    MoreDepartures(
        currentLineColor = color,
        linesAfterPickup = departuresAfterPickup,
        allLines = departuresBeforePickup,
        moreDeparturesSubtitle = originPickupEta,
        subtitle = type,
        onMoreDeparturesClick = onLinesChanged,
        onSubtitleChange = onDropOffSelected,
        onLinesChange = onStopsSelected,
    )
}

/**
 * Bottom sheet listing every alternative line of a leg; lines without line info are skipped.
 */
@Composable
fun AlternativeLinesBottomSheet(data: AlternativeLinesSheetData) {
    // Visibility is fixed to true, so whether the sheet shows is decided by whether the caller
    // composes it; dismissal goes to data.onDismiss.
    ModalBottomSheetDialog(
        dismiss = data.onDismiss,
        isVisible = true,
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(AppTheme.spacing.medium),
                verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.small),
            ) {
                // The sheet heading sits above the rows, in the theme's title style.
                Text(
                    text = stringResource(R.string.more_departures),
                    style = AppTheme.typography.title,
                    color = AppTheme.colors.textPrimary,
                )
                // For a line with null lineInfo, return@forEach leaves only that lambda, so the
                // row is skipped while the loop continues.
                data.lines.forEach { line ->
                    val lineInfo = line.lineInfo ?: return@forEach
                    // Each timestamp is formatted only when both the trip and the timestamp are
                    // non-null; otherwise the row gets a null time.
                    AlternativeLineItem(
                        title = lineInfo.shortName.orEmpty(),
                        lineColor = LineColorMapper.map(lineInfo.color) ?: defaultLineColor(),
                        subtitle = lineInfo.headSign.orEmpty(),
                        departureTime = line.trip?.plannedDepartureTs?.let(DateUtil::formatTimestamp),
                        arrivalTime = line.trip?.destinationArrivalTs?.let(DateUtil::formatTimestamp),
                    )
                }
            }
        },
    )
}
