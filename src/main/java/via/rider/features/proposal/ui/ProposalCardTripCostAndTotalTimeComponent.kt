/*
 * Renders parts of a proposal card's trip summary in Compose: the arrival time, the total
 * duration, a bordered price badge and a dot divider placed between them. Each composable reads
 * nullable fields from ProposalCardUIModel and emits nothing when the field it needs is missing,
 * so callers can place them side by side without checking first. The arrival time, duration and
 * current price each carry an accessibility description that puts a localized title string before
 * the value, while the visible text shows only the value. All colors, type styles and spacing come
 * from PlexTheme.
 */
package via.rider.features.proposal.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.atom.badge.PlexBadge

import hinwech.neumunster.R

import via.rider.features.proposal.model.ProposalCardUIModel

/**
 * Shows the arrival time only when the model has one and the ride is not a prebooking.
 */
@Composable
fun ProposalTripArrivalTimeComponent(
    model: ProposalCardUIModel,
    modifier: Modifier = Modifier,
) {
    val arrivalTime = model.arrivalTime
    val arrivalTimeTitle = stringResource(R.string.multi_leg_eta_title)

    // This is built before the null check, but when arrivalTime is null nothing is emitted, so the
    // string is never used.
    val overallArrivalTimeDescription = "$arrivalTimeTitle $arrivalTime"

    // Prebooking rides hide the arrival time even when a value is present.
    if (arrivalTime != null && !model.isPrebookingRide) {
        Text(
            modifier = modifier.semantics(mergeDescendants = false) {
                contentDescription = overallArrivalTimeDescription
            },
            text = arrivalTime,
            color = PlexTheme.colors.textPrimary,
            style = PlexTheme.typography.body,
        )
    }
}

@Composable
fun ProposalTripDurationComponent(
    model: ProposalCardUIModel,
    modifier: Modifier = Modifier,
) {
    val durationTitle = stringResource(R.string.multi_leg_duration_title)

    // This follows the same pattern as the arrival description: it is never used when the duration
    // is null, because the let below emits nothing.
    val overallDurationDescription = "$durationTitle ${model.totalTripDuration}"

    // Unlike the arrival time, there is no prebooking condition here; only a null duration hides
    // the text.
    model.totalTripDuration?.let {
        Text(
            modifier = modifier.semantics(mergeDescendants = false) {
                contentDescription = overallDurationDescription
            },
            text = it,
            color = PlexTheme.colors.textPrimary,
            style = PlexTheme.typography.body,
        )
    }
}

@Composable
fun ProposalTripPriceComponent(
    modifier: Modifier = Modifier,
    model: ProposalCardUIModel,
) {
    val displayPriceText = model.actualRideCost
    val totalPricePreRideText = stringResource(R.string.history_details_total_pre_ride)

    // This is null when there is no actual cost, so the badge then has no content description.
    val proposalTripPriceText: String? = displayPriceText?.let { "$totalPricePreRideText $displayPriceText" }

    // The badge appears if either price exists; with only originalRideCost set, it shows just the
    // struck-through price.
    if (model.originalRideCost != null || model.actualRideCost != null) {
        PlexBadge(
            modifier = modifier
                .border(
                    width = 1.dp,
                    color = PlexTheme.colors.border,
                    shape = RoundedCornerShape(PlexTheme.dimens.medium),
                ),
            bannerContentDescription = proposalTripPriceText,
            contentColor = PlexTheme.colors.textPrimary,
            backgroundColor = Color.Transparent,
            content = {
                Row(
                    modifier = Modifier.padding(PlexTheme.dimens.medium),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The FlowRow holds only the original price, which sits before the current
                    // price in the outer Row.
                    FlowRow(
                        horizontalArrangement = Arrangement.End,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The original price is drawn in the tertiary color with a line
                            // through it, marking it as replaced by the actual price.
                            model.originalRideCost?.let {
                                Text(
                                    text = it,
                                    color = PlexTheme.colors.textTertiary,
                                    style = PlexTheme.typography.subtitle.copy(
                                        fontWeight = FontWeight.W400,
                                        textDecoration = TextDecoration.LineThrough,
                                    ),
                                )
                            }
                        }
                    }
                    // The current price sets its own description, the same text that is passed to
                    // the badge as bannerContentDescription.
                    model.actualRideCost?.let { actualPrice ->
                        val proposalTripActualPriceText = "$totalPricePreRideText $actualPrice"
                        // With an original price present, the text gets a 4dp start gap and the
                        // primary color; without one, it has no gap and uses the secondary color.
                        Text(
                            modifier = Modifier
                                .semantics(mergeDescendants = false) {
                                    contentDescription = proposalTripActualPriceText
                                }
                                .padding(
                                    start = if (model.originalRideCost != null) 4.dp else 0.dp,
                                    top = 0.dp,
                                    end = 0.dp,
                                    bottom = 0.dp,
                                ),
                            text = actualPrice,
                            color =
                            if (model.originalRideCost != null) {
                                PlexTheme.colors.textPrimary
                            } else {
                                PlexTheme.colors.textSecondary
                            },
                            textAlign = TextAlign.End,
                            style = PlexTheme.typography.subtitle,
                        )
                    }
                }
            },
        )
    }
}

/**
 * Draws the ellipse icon tinted with the divider color, with medium padding on both sides to space
 * the items it separates.
 */
@Composable
fun ProposalTripTimeDivider(modifier: Modifier = Modifier) {
    PlexIcon(
        id = R.drawable.ic_ellipse_divider,
        modifier =
        modifier.padding(
            start = PlexTheme.dimens.medium,
            end = PlexTheme.dimens.medium,
        ),
        tintColor = PlexTheme.colors.divider,
    )
}
