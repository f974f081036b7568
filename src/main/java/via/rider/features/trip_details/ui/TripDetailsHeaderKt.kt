/*
 * Draws the trip details header in two variants: a full-screen one with a back button, and a
 * drawer one that can be made clickable as a whole. Both variants build the same content from
 * three private pieces: a departure ETA, a duration/arrival line that takes the remaining width,
 * and a rounded legs box. Each piece draws nothing when its input is null, and the legs box also
 * draws nothing when its input is empty, so callers may pass any subset of values. Spacing and
 * colours come from the current PlexTheme at composition time.
 */
package via.rider.features.trip_details.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.extension.conditional
import com.pelvevan.design_system.molecule.PlexBackButton
import hinwech.neumunster.R
import via.rider.features.common.ui.LegsPreviewList
import via.rider.features.common.ui.pickup_eta.PickupEtaText
import via.rider.features.proposal.model.TripLeg

/**
 * Top section of the trip details screen: a back button row, the departure/duration/arrival
 * row and the legs overview.
 */
@Composable
fun TripDetailsScreenHeader(
    modifier: Modifier = Modifier,
    departure: String? = null,
    arrivalLabel: String? = null,
    suffix: String? = null,
    duration: String? = null,
    legs: List<TripLeg>? = null,
    onBackClick: (() -> Unit)? = null
) {
    // Theme spacing is read once here and shared by all rows, so vertical and horizontal gaps stay
    // consistent with the theme.
    val spacing = PlexTheme.spacing
    Column(
        modifier = modifier
            .padding(vertical = spacing.itemSpacing),
        verticalArrangement = Arrangement.spacedBy(spacing.sectionSpacing),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back button is always shown; with a null onBackClick a tap simply does nothing.
            PlexBackButton(contentDescription = stringResource(R.string.talkback_back)) {
                onBackClick?.invoke()
            }
        }
        // Bottom alignment lines the departure text up with the lower edge of the duration line
        // when the two differ in height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = spacing.horizontalPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom
        ) {
            // The departure block has no weight, so it takes its natural width first, up to its
            // 60% cap. The duration/arrival line then gets whatever width remains through
            // weight(1f).
            DepartureBlock(departure = departure)
            DurationArrivalRow(
                duration = duration,
                arrivalLabel = arrivalLabel,
                suffix = suffix,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = spacing.itemSpacing)
            )
        }
        LegsOverview(
            modifier = Modifier.padding(horizontal = spacing.horizontalPadding),
            legs = legs
        )
    }
}

/**
 * Departure ETA text, capped at 60% of the available max width. Nothing is shown when
 * [departure] is null.
 */
@Composable
private fun DepartureBlock(
    departure: String?,
    modifier: Modifier = Modifier,
    isLive: Boolean = false
) {
    // A null departure skips the block entirely, so no empty BoxWithConstraints takes up space in
    // the row.
    if (departure != null) {
        BoxWithConstraints {
            // The cap is measured from the box's own incoming max width; for example, 300dp
            // available limits the ETA text to 180dp. The modifier passed in is applied to the
            // text, not to the box.
            PickupEtaText(departure, modifier.widthIn(max = maxWidth * 0.6f), isLive = isLive)
        }
    }
}

/**
 * Duration and ETA shown as a single end-aligned line:
 *
 * ```
 *  <duration>  ●  <ETA title> <suffix>
 * ```
 *
 * The dot divider is only shown when both parts are present; nothing is rendered when
 * neither is. The ETA title falls back to a default string when [arrivalLabel] is null.
 */
@Composable
private fun DurationArrivalRow(duration: String?, arrivalLabel: String?, suffix: String?, modifier: Modifier = Modifier) {
    // A non-null arrivalLabel alone does not render anything, because the ETA part is keyed on
    // suffix, not on the label.
    if (duration == null && suffix == null) return

    val durationTitle = stringResource(R.string.multi_leg_duration_title)
    val etaTitle = arrivalLabel ?: stringResource(R.string.multi_leg_eta_title)

    val textSecondary = PlexTheme.colors.textSecondary
    val dividerColor = PlexTheme.colors.divider
    val dividerMargin = PlexTheme.spacing.compactSpacing
    val density = LocalDensity.current

    // Placeholder wide enough for the dot plus its horizontal margins.
    val dividerWidth = with(density) { (dividerMargin * 2 + 4.dp).toSp() }
    // Placeholder sizes must be TextUnit, so the dp values are turned into sp through the current
    // density. This keeps the dot's slot at its dp size whatever the font scale is. For example, a
    // 4dp margin gives a 12dp-wide slot.
    val dividerHeight = with(density) { 4.dp.toSp() }

    // The "divider" key must match the appendInlineContent id used below, or the placeholder slot
    // stays empty.
    val content = mapOf(
        "divider" to InlineTextContent(
            placeholder = Placeholder(dividerWidth, dividerHeight, PlaceholderVerticalAlign.TextCenter)
        ) { _ ->
            PlexIcon(
                R.drawable.ic_ellipse_divider,
                modifier = Modifier.padding(horizontal = dividerMargin),
                tint = dividerColor
            )
        }
    )

    // The description gives accessibility a spoken form that includes the titles, such as
    // "<duration title> 25 min, <ETA title> 10:40". The comma appears only when both parts exist,
    // mirroring the visible dot.
    val semanticsModifier = modifier.semantics(mergeDescendants = false) {
        contentDescription = buildString {
            duration?.let { append("$durationTitle $it") }
            if (duration != null && suffix != null) append(", ")
            suffix?.let { append("$etaTitle $it") }
        }
    }

    Text(
        text = buildAnnotatedString {
            duration?.let {
                // Each part gets its own typography span, and all of them are recoloured to the
                // secondary text colour. The duration uses the title style, the ETA title the
                // label style, and the value the value style.
                withStyle(PlexTheme.typography.titleText.toSpanStyle().copy(color = textSecondary)) {
                    append(it)
                }
            }
            if (duration != null && suffix != null) {
                appendInlineContent("divider")
            }
            suffix?.let {
                withStyle(PlexTheme.typography.labelText.toSpanStyle().copy(color = textSecondary)) {
                    append(etaTitle)
                }
                withStyle(PlexTheme.typography.valueText.toSpanStyle().copy(color = textSecondary)) {
                    // A leading space separates the value from the ETA title, since both are
                    // appended into the same line.
                    append(" ${it}")
                }
            }
        },
        modifier = semanticsModifier,
        textAlign = TextAlign.End,
        inlineContent = content
    )
}

@Composable
private fun LegsOverview(modifier: Modifier = Modifier, legs: List<TripLeg>?) {
    // Both null and an empty list return early, so no empty rounded background is drawn.
    if (legs.isNullOrEmpty()) return

    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = PlexTheme.colors.backgroundSecondary,
                shape = RoundedCornerShape(8.dp)
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // The list is given an empty trailing lambda, so the header itself adds nothing beyond the
        // list's own content.
        LegsPreviewList(
            modifier = Modifier.padding(PlexTheme.spacing.itemSpacing),
            legs = legs
        ) { }
    }
}

/**
 * Trip details header shown inside the bottom drawer: the departure/duration/arrival row above
 * the legs overview. When [onBackClick] is set the whole header is clickable and, if
 * [backContentDescription] is given, exposed to accessibility as a button with that description.
 */
@Composable
fun TripDetailsDrawerHeader(
    modifier: Modifier = Modifier,
    departure: String? = null,
    arrivalLabel: String? = null,
    suffix: String? = null,
    duration: String? = null,
    legs: List<TripLeg>? = null,
    isLive: Boolean = false,
    onBackClick: (() -> Unit)? = null,
    backContentDescription: String? = null
) {
    val spacing = PlexTheme.spacing
    val colors = PlexTheme.colors

    val baseModifier = modifier
        .fillMaxWidth()
        .background(colors.backgroundPrimary)
    // The header becomes interactive only when a click handler exists. Otherwise the base modifier
    // is used unchanged.
    val interactiveModifier = if (onBackClick != null) {
        val interactionSource = remember { MutableInteractionSource() }
        // Passing indication = null turns off the visual press feedback, while taps still call
        // onBackClick.
        baseModifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onBackClick
            )
            .conditional(backContentDescription != null) {
                // Merging descendants folds the header's child texts into a single button node
                // with the given description.
                semantics(mergeDescendants = true) {
                    backContentDescription?.let { contentDescription = it }
                    role = Role.Button
                }
            }
    } else {
        baseModifier
    }

    // Padding is applied after clickable, so the padded margin is also part of the tap area.
    Row(
        modifier = interactiveModifier
            .padding(
                start = spacing.horizontalPadding,
                top = spacing.compactSpacing,
                end = spacing.horizontalPadding,
                bottom = spacing.itemSpacing
            ),
        horizontalArrangement = Arrangement.spacedBy(spacing.horizontalPadding),
        verticalAlignment = Alignment.Top
    ) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(spacing.itemSpacing)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only this drawer variant forwards isLive; the screen header leaves
                // DepartureBlock at its default of false.
                DepartureBlock(departure = departure, isLive = isLive)
                DurationArrivalRow(
                    duration = duration,
                    arrivalLabel = arrivalLabel,
                    suffix = suffix,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = spacing.itemSpacing)
                )
            }
            // No horizontal padding is added here, because the outer Row already pads both sides.
            LegsOverview(legs = legs)
        }
    }
}
