/*
 * Renders a selectable trip proposal card in Compose. The card has a header with pickup time,
 * price, duration and arrival time, then an optional row for recurrence text and a prebooked
 * arrival, optional label badges, and a preview of the trip legs. All selection state comes in as
 * parameters, and a click reports the card's own model through onSelect. The card merges its
 * children's accessibility semantics and builds one state description from the selection, the
 * optional label, the first third-party leg and the pickup address. The pickup time is picked by
 * the TimeDisplay variant; the alternative-departures case builds an AnnotatedString whose times
 * and separators are colored by whether each departure is live.
 */
package via.rider.features.proposal.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle

import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.atom.BorderStyles
import com.pelvevan.design_system.atom.PlexCard
import com.pelvevan.design_system.atom.badge.PlexBadge
import com.pelvevan.design_system.extension.conditional
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.plexShadow

import hinwech.neumunster.R

import java.util.Locale

import via.rider.activities.multileg.MultiLegType
import via.rider.features.common.ui.TripLegBadge
import via.rider.features.common.ui.LegsPreviewList
import via.rider.features.common.ui.pickup_eta.PickupEtaText
import via.rider.features.proposal.model.DepartureItem
import via.rider.features.proposal.model.LegLabel
import via.rider.features.proposal.model.ProposalCardUIModel
import via.rider.features.proposal.model.TimeDisplay
import via.rider.features.proposal.model.TimeListMode
import via.rider.features.proposal.model.TimeValue

/**
 * isSelected drives the card's color, border width, shadow and spoken state. isHeaderSelected is
 * separate and reaches only the header's pickup time, so the header highlight can differ from the
 * card's selection.
 */
@Composable
fun ProposalCard(
    model: ProposalCardUIModel,
    modifier: Modifier = Modifier,
    isSelected: Boolean = false,
    isHeaderSelected: Boolean = false,
    label: String? = null,
    onSelect: (ProposalCardUIModel) -> Unit = {},
) {
    val containerColor = if (isSelected) {
        PlexTheme.colors.selectedCard
    } else {
        PlexTheme.colors.card
    }

    val elevation = PlexTheme.dimens.elevation

    val selectedDescription = stringResource(R.string.talkback_selected)
    val unselectedDescription = stringResource(R.string.talkback_not_selected)
    val selectionDescription =
        if (isSelected) selectedDescription else unselectedDescription

    // Only the first THIRD_PARTY leg counts. A null leg list or no such leg yields an empty string
    // through orEmpty. Otherwise the name is wrapped in newlines so it is announced apart from the
    // text around it.
    val thirdPartyLegDescription =
        model.tripLegList
            ?.firstOrNull { it.type == MultiLegType.THIRD_PARTY }
            ?.let { "\n${it.proposalOptionsName}\n" }
            .orEmpty()
    // Null when the model has no pickup address description; the state description then adds
    // nothing after its comma.
    val pickUpAddress = model.pickupAddressDescription?.let { "${stringResource(R.string.pickup_string)} $it" }

    val borderWidth = if (isSelected) {
        PlexTheme.dimens.borderSelected
    } else {
        PlexTheme.dimens.borderDefault
    }

    PlexCard(
        modifier = modifier
            .clip(RoundedCornerShape(BorderStyles.cornerRadius))
            .semantics(mergeDescendants = true) {
                testTagsAsResourceId = true
                role = Role.Button
                // The parts are joined with fixed spaces and a comma even when empty. For example,
                // a selected card with label "Fastest", no third-party leg and no address gives
                // the selected text, then " Fastest", two spaces and a trailing comma.
                stateDescription =
                    "$selectionDescription ${label.orEmpty()} $thirdPartyLegDescription ,${pickUpAddress.orEmpty()}"
            },
        extraModifier = Modifier.conditional(isSelected) { Modifier.plexShadow(elevation) },
        borderWidth = borderWidth,
        containerColor = containerColor,
        onClick = { onSelect(model) },
    ) {
        // The badge description replaces the children's semantics of the Labels row below. The
        // legs description is handed to LegsPreviewList.
        val labelsContentDescription = ProposalSemantics.createLabelsSemantics(model.labels)
        val legsDescription = ProposalSemantics.createBadgesSemantics(
            model.isHighWay,
            model.isPrivateRide,
            model.isExpressRide
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(all = PlexTheme.dimens.l)
        ) {
            ProposalCardHeader(model = model, isSelected = isHeaderSelected)

            // The same arrival test, negated, is used in the header. Because of this the arrival
            // time shows in exactly one place: here for prebooked rides, and in the header for all
            // others.
            if (
                model.frequencyRecurringDescription != null ||
                (model.arrivalTime != null && model.isPrebookingRide)
            ) {
                FlowRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = PlexTheme.dimens.s),
                    horizontalArrangement = Arrangement.End,
                    verticalArrangement = Arrangement.spacedBy(PlexTheme.dimens.s),
                    itemVerticalAlignment = Alignment.CenterVertically
                ) {
                    if (model.frequencyRecurringDescription != null) {
                        FrequencyRecurringLabel(
                            text = model.frequencyRecurringDescription,
                            modifier = Modifier.weight(1f, fill = true)
                        )
                    } else {
                        // A weighted spacer takes the free width, so the arrival text stays at the
                        // end even when there is no recurrence label.
                        Spacer(
                            modifier = Modifier.weight(1f)
                        )
                    }

                    // The arrival time is only shown here for prebooked rides
                    val arrivalTime = model.arrivalTime?.takeIf { model.isPrebookingRide }

                    if (arrivalTime != null) {
                        val multiLegEtaTitle = stringResource(R.string.multi_leg_eta_title)
                        Text(
                            text = "$multiLegEtaTitle $arrivalTime",
                            modifier = Modifier.padding(start = PlexTheme.dimens.m),
                            color = PlexTheme.colors.primary,
                            style = PlexTheme.typography.body,
                            textAlign = TextAlign.End,
                        )
                    }
                }
            }

            // clearAndSetSemantics drops the badges' own uppercase texts from accessibility and
            // reads labelsContentDescription instead.
            if (model.labels.isNotEmpty()) {
                Labels(
                    modifier = Modifier
                        .padding(top = PlexTheme.dimens.s)
                        .clearAndSetSemantics { contentDescription = labelsContentDescription },
                    labels = model.labels
                )
            }

            LegsPreviewList(
                modifier = Modifier.padding(top = PlexTheme.dimens.l),
                legs = model.tripLegList,
                contentDescription = legsDescription
            ) { leg ->
                TripLegBadge(
                    tripLeg = leg,
                    isHighway = model.isHighWay,
                    hasQrCode = model.isQrBadgeDisplayed,
                    isPrivate = model.isPrivateRide,
                    isExpress = model.isExpressRide
                )
            }
        }
    }
}

/**
 * Draws nothing for null text. The end padding reuses the elevation dimension, and the text may
 * wrap with ellipsis set as its overflow.
 */
@Composable
fun FrequencyRecurringLabel(
    text: String?,
    modifier: Modifier = Modifier,
) {
    if (text != null) {
        Text(
            text = text,
            modifier = modifier.padding(end = PlexTheme.dimens.elevation),
            color = PlexTheme.colors.primary,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            style = PlexTheme.typography.body,
        )
    }
}

@Composable
private fun ProposalCardHeader(
    model: ProposalCardUIModel,
    isSelected: Boolean
) {
    val spacingLarge = PlexTheme.dimens.m
    // The pickup time's end padding is the elevation dimension minus the m spacing. It offsets the
    // spacing that spacedBy already puts between items.
    val endPadding = PlexTheme.dimens.elevation - spacingLarge
    val spacingSmall = PlexTheme.dimens.s

    // Items are packed toward the end with m spacing and wrap to a new line when they do not fit.
    // The pickup time has weight 1f, so on its line it takes the leftover width and pushes price
    // and duration to the right.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(
            spacingLarge,
            alignment = Alignment.End,
        ),
        verticalArrangement = Arrangement.spacedBy(spacingSmall),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        PickupETAComponent(
            modifier = Modifier
                .weight(1f)
                .padding(end = endPadding),
            model = model,
            isSelected = isSelected
        )

        ProposalTripPriceComponent(model = model)

        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ProposalTripDurationComponent(model)
            // The divider appears only when both a duration and a header arrival time exist. The
            // header arrival time itself is limited to rides that are not prebooked.
            if (model.totalTripDuration != null && model.arrivalTime != null && !model.isPrebookingRide) {
                ProposalTripTimeDivider()
            }
            if (model.arrivalTime != null && !model.isPrebookingRide) {
                ProposalTripArrivalTimeComponent(model)
            }
        }
    }
}

@Composable
private fun Labels(
    modifier: Modifier,
    labels: List<LegLabel>
) {
    FlowRow(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(PlexTheme.dimens.s),
    ) {
        // The when covers each LegLabel value. A spacer follows every badge, the last one
        // included, and badges that do not fit wrap onto new lines with s vertical spacing.
        labels.forEach { label ->
            when (label) {
                LegLabel.SHORT_CONNECTION -> ShortConnectionBadge()
                LegLabel.HIGH_DEMAND -> HighDemandBadge()
            }

            Spacer(Modifier.width(PlexTheme.dimens.m))
        }
    }
}

@Composable
private fun ShortConnectionBadge() {
    LabelBadge(
        text = stringResource(R.string.short_connection),
        textColor = PlexTheme.colors.shortConnectionText,
        backgroundColor = PlexTheme.colors.shortConnectionBackground
    )
}

@Composable
private fun HighDemandBadge() {
    LabelBadge(
        text = stringResource(R.string.high_demand),
        textColor = PlexTheme.colors.highDemandText,
        backgroundColor = PlexTheme.colors.highDemandBackground
    )
}

/**
 * A click handler is attached only when onClick is given, and the icon and its spacer are drawn
 * only when iconRes is set. The two badges in this file pass text and colors only.
 */
@Composable
private fun LabelBadge(
    @DrawableRes iconRes: Int? = null,
    text: String,
    textColor: Color,
    backgroundColor: Color,
    onClick: (() -> Unit)? = null
) {
    PlexBadge(
        modifier = Modifier
            .conditional(onClick != null) { clickable { onClick?.invoke() } },
        horizontalPadding = PlexTheme.dimens.xs,
        backgroundColor = backgroundColor,
        content = {
            Row(
                modifier = Modifier
                    .wrapContentSize()
                    .padding(horizontal = PlexTheme.dimens.m, vertical = PlexTheme.dimens.s),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (iconRes != null) {
                    PlexIcon(
                        iconRes = iconRes,
                        modifier = Modifier.size(PlexTheme.dimens.iconSize),
                        tint = textColor
                    )

                    Spacer(Modifier.width(PlexTheme.dimens.xs))
                }

                // Uppercasing uses the device's default locale, so the result follows that
                // locale's case rules.
                Text(
                    text = text.uppercase(Locale.getDefault()),
                    color = textColor,
                    style = PlexTheme.typography.labelSmall
                )
            }
        }
    )
}

@Composable
private fun PickupETAComponent(
    modifier: Modifier = Modifier,
    model: ProposalCardUIModel,
    isSelected: Boolean = false
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {

        // The when covers each TimeDisplay variant. A live ETA is highlighted only when the header
        // is selected and the model has a qualifying leg; a scheduled time is never highlighted;
        // NoTime leaves the row empty.
        when (val pickupEta = model.pickupEtaDisplay) {
            is TimeDisplay.LiveEta -> {
                PickupEtaText(
                    time = pickupEta.timeText,
                    isLive = true,
                    isHighlighted = isSelected && model.hasQualifyingLeg
                )
            }

            is TimeDisplay.ScheduledTime -> {
                PickupEtaText(
                    time = pickupEta.timeText
                )
            }

            is TimeDisplay.AlternativeDepartures -> {
                AlternativeDeparturesEta(
                    alternative = pickupEta,
                    isSelected = isSelected
                )
            }

            TimeDisplay.NoTime -> Unit
        }
    }
}

/**
 * Shows a tinted live icon when the alternative has a live departure, followed by the colored list
 * of times. Its spoken description is the plain text of that list, without colors.
 */
@Composable
private fun AlternativeDeparturesEta(
    alternative: TimeDisplay.AlternativeDepartures,
    isSelected: Boolean = false
) {
    val hasLiveDeparture = alternative.hasLiveDeparture

    val timesText = buildAlternativeDeparturesTimes(
        departures = alternative.departures,
        mode = alternative.timeListMode,
        isSelected = isSelected,
        isLive = hasLiveDeparture
    )

    val liveColor = if (isSelected) {
        PlexTheme.colors.liveSelected
    } else {
        PlexTheme.colors.liveDefault
    }

    Row(verticalAlignment = Alignment.CenterVertically) {
        if (hasLiveDeparture) {
            PlexIcon(
                iconRes = R.drawable.ic_live_green,
                tint = liveColor
            )
            Spacer(modifier = Modifier.width(PlexTheme.dimens.s))
        }

        Text(
            text = timesText,
            modifier = Modifier.semantics {
                contentDescription = timesText.text
            },
        )
    }
}

/**
 * Composable because it reads theme colors and string resources. The Text that shows the result
 * gets no style of its own, so font attributes reach it only through the spans built here.
 */
@Composable
private fun buildAlternativeDeparturesTimes(
    departures: List<DepartureItem>,
    mode: TimeListMode,
    isSelected: Boolean = false,
    isLive: Boolean,
): AnnotatedString {
    val selectedColor = PlexTheme.colors.liveSelected
    val liveColor = if (isSelected) {
        selectedColor
    } else {
        PlexTheme.colors.liveDefault
    }
    // When the card is selected and a departure is live, non-live times also take the selected
    // color, so the whole string is one color. When selected with no live departure, non-live
    // times stay primary.
    val defaultColor = if (isSelected && isLive) {
        selectedColor
    } else {
        PlexTheme.colors.primary
    }
    val nowText = stringResource(R.string.now)
    val labelFormat: String? = when (mode) {
        TimeListMode.PLAIN -> null
        TimeListMode.IN_PREFIX -> stringResource(R.string.time_list_in)
        TimeListMode.MIN_SUFFIX -> stringResource(R.string.time_list_min)
        TimeListMode.IN_MIN -> stringResource(R.string.time_list_in_min)
    }

    val textStyle = PlexTheme.typography.departure

    // The label format surrounds the list of times, split at its placeholder
    val parts = if (labelFormat?.contains("%1\$s") == true) {
        labelFormat.split("%1\$s", limit = 2)
    } else {
        listOf("")
    }
    val prefix = parts[0]
    val suffix = parts.getOrElse(1) { "" }

    // The prefix takes the color of the first departure and the suffix the color of the last. With
    // no departures both fall back to defaultColor, and only the prefix and suffix are drawn.
    val firstPartColor = departures.firstOrNull()?.let { resolveColor(it, liveColor, defaultColor) } ?: defaultColor
    val lastPartColor = departures.lastOrNull()?.let { resolveColor(it, liveColor, defaultColor) } ?: defaultColor

    return buildAnnotatedString {
        if (prefix.isNotEmpty()) {
            withStyle(departureSpanStyle(textStyle, firstPartColor)) { append(prefix) }
        }
        departures.forEachIndexed { index, departure ->
            if (index > 0) {
                // Each ", " separator takes the color of the departure before it. For example,
                // with a live "Now" followed by a non-live 5-minute departure in an "in %1$s min"
                // format: "in ", "Now" and ", " use the live color, and "5" and " min" use the
                // default color.
                val previousColor = resolveColor(departures[index - 1], liveColor, defaultColor)
                withStyle(departureSpanStyle(textStyle, previousColor)) { append(", ") }
            }
            withStyle(departureSpanStyle(textStyle, resolveColor(departure, liveColor, defaultColor))) {
                append(departure.departureTimeText(nowText))
            }
        }
        if (suffix.isNotEmpty()) {
            withStyle(departureSpanStyle(textStyle, lastPartColor)) { append(suffix) }
        }
    }
}

private fun resolveColor(departure: DepartureItem, liveColor: Color, defaultColor: Color): Color =
    if (departure.isLive) liveColor else defaultColor

/**
 * Copies only size, weight, family and letter spacing from the TextStyle and adds the color.
 * Paragraph attributes of the departure style do not carry into the spans.
 */
private fun departureSpanStyle(style: TextStyle, color: Color): SpanStyle =
    SpanStyle(
        color = color,
        fontSize = style.fontSize,
        fontWeight = style.fontWeight,
        fontFamily = style.fontFamily,
        letterSpacing = style.letterSpacing,
    )

/**
 * The when covers each TimeValue variant. Now shows the localized now text, RelativeMinutes shows
 * only the number (for example 5 gives "5"), and AbsoluteTime shows its preformatted text. Any
 * "min" wording comes from the label format.
 */
private fun DepartureItem.departureTimeText(nowText: String): String = when (val value = timeValue) {
    is TimeValue.Now -> nowText
    is TimeValue.RelativeMinutes -> value.minutes.toString()
    is TimeValue.AbsoluteTime -> value.formattedTime
}
