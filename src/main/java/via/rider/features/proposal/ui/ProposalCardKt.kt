/*
 * Renders a selectable card for one ride proposal in Compose. The card stacks a row of label
 * badges, a horizontally scrolling overview of trip legs, a pickup line, a divider and an action
 * footer. proposalCard is the only public entry. It builds one spoken state string from the
 * selection and any third-party leg name. It also replaces the semantics of the label row and the
 * leg overview with text from ProposalCardText, so a screen reader hears one summary instead of
 * each child. The only remembered state is the two scroll states that Compose keeps per
 * horizontally scrolling row.
 */
package via.rider.features.proposal.ui

import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.IconAtom
import com.pelvevan.design_system.atom.PlexCard
import com.pelvevan.design_system.atom.PlexDivider
import com.pelvevan.design_system.atom.badge.PlexBadge
import com.pelvevan.design_system.extension.conditional
import com.pelvevan.design_system.extension.ensureMinimumTouchTarget
import com.pelvevan.design_system.selectedBorderGradient

import hinwech.neumunster.R

import via.rider.activities.multileg.MultiLegType
import via.rider.features.proposal.model.LegLabel
import via.rider.features.proposal.model.ProposalUiModel
import via.rider.features.proposal.model.TripLegUiModel
import via.rider.features.proposal.model.defaultLegBadgeColors
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.infra.utils.AccessibilityUtils

/**
 * Fixed warning-coloured badge for the HIGH_DEMAND label. It passes no onClick, so the badge takes
 * no clicks.
 */
@Composable
private fun highDemandBadge() {
    val highDemandIcon = R.drawable.ic_plex_warning
    val highDemandText = stringResource(id = R.string.high_demand_proposals_list)

    renderLabelBadge(
        icon = highDemandIcon,
        labelText = highDemandText,
        contentColor = PlexTheme.colors.warningContent,
        backgroundColor = PlexTheme.colors.warningBackground
    )
}

/**
 * Draws an icon, a xxSmall gap and a caption in one colour inside a PlexBadge with a bottom
 * padding of medium. Both callers in this file omit onClick, so their badges are never clickable.
 */
@Composable
private fun renderLabelBadge(
    @DrawableRes icon: Int,
    labelText: String,
    contentColor: Color,
    backgroundColor: Color,
    onClick: (() -> Unit)? = null
) {
    // When onClick is null, conditional adds nothing, so no clickable node is created. The safe
    // call inside only matters because the lambda captures the nullable parameter.
    val colorModifier = Modifier.conditional(onClick != null) {
        clickable {
            onClick?.invoke()
        }
    }

    PlexBadge(
        modifier = colorModifier.padding(bottom = PlexTheme.dimens.medium),
        cornerRadius = PlexTheme.dimens.xxSmall,
        backgroundColor = backgroundColor
    ) {
        Row(
            modifier = Modifier
                .wrapContentSize()
                .padding(horizontal = PlexTheme.dimens.small, vertical = PlexTheme.dimens.extraSmall),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            IconAtom(
                icon,
                Modifier.size(PlexTheme.dimens.medium),
                contentColor
            )
            Spacer(modifier = Modifier.width(PlexTheme.dimens.xxSmall))
            Text(
                text = labelText,
                color = contentColor,
                style = PlexTheme.typography.caption,
            )
        }
    }
}

/**
 * Draws one badge per label in the set's iteration order. A Spacer follows every label, including
 * the last one and any label with no badge of its own. For example, a set holding an unknown label
 * and HIGH_DEMAND gives a small gap, the high-demand badge, then another gap.
 */
@Composable
private fun renderLabels(
    modifier: Modifier,
    labels: Set<LegLabel>
) {
    // The same scroll state goes to ensureMinimumTouchTarget and to horizontalScroll, so both work
    // from one scroll position.
    val scrollState = rememberScrollState()
    Row(
        modifier = modifier
            .ensureMinimumTouchTarget(scrollState)
            .horizontalScroll(scrollState),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        labels.forEach { label ->
            when (label) {
                LegLabel.SHORT_CONNECTION -> renderShortConnectionBadge()
                LegLabel.HIGH_DEMAND -> highDemandBadge()
                else -> Unit
            }
            Spacer(modifier = Modifier.width(PlexTheme.dimens.small))
        }
    }
}

/**
 * Badge for a VIA leg, driven by the model's flags. Highway, QR or private rounds only the start
 * corners. Express alone, or no flag at all, rounds every corner. Express therefore changes the
 * text but never the shape.
 */
@Composable
private fun renderMicrotransitBadge(
    isHighWay: Boolean,
    isQrBadgeDisplayed: Boolean,
    isPrivateRide: Boolean,
    isExpressRide: Boolean
) {
    val badgeShapeModifier = when {
        isHighWay || isQrBadgeDisplayed || isPrivateRide -> Modifier.clip(
            shape = RoundedCornerShape(
                topStart = PlexTheme.dimens.extraSmall,
                bottomStart = PlexTheme.dimens.extraSmall
            )
        )

        else -> Modifier.clip(RoundedCornerShape(PlexTheme.dimens.extraSmall))
    }
    // The text is picked in priority order: highway, then private, then express. If isPrivateRide
    // and isExpressRide are both true, the badge reads the private_ride string. If no flag is set,
    // the badge has no middle text.
    val middleBadgeText = when {
        isHighWay -> stringResource(id = R.string.highway_ride)
        isPrivateRide -> stringResource(id = R.string.private_ride)
        isExpressRide -> stringResource(id = R.string.express_ride)
        else -> null
    }
    // The QR icon is drawn on the right only when isQrBadgeDisplayed is set. Otherwise null is
    // passed and no right icon is drawn.
    val rightBadgeIcon = if (isQrBadgeDisplayed) R.drawable.ic_qr_code else null
    // The spoken description of the left icon is the talkback_via_leg_preview format string,
    // filled with the app name resource.
    val leftBadgeDescription =
        stringResource(
            R.string.talkback_via_leg_preview,
            stringResource(via.rider.infra.R.string.app_name)
        )

    PlexBadge(
        modifier = badgeShapeModifier,
        leftBadgeIcon = R.drawable.ic_partner_proposal_square_main,
        rightBadgeIcon = rightBadgeIcon,
        leftBadgeDescription = leftBadgeDescription,
        text = middleBadgeText
    )
}

/**
 * Shows the first non-empty field of eta, scheduledTime and timeLabel, in that order. ETA uses the
 * accented style with a leading placeholder. The other two share the plain prescheduled style. If
 * all three are null or empty, the Row is still laid out with its top padding but holds no text.
 */
@Composable
private fun renderPickupDetailsComponent(model: ProposalUiModel) {
    Row(
        modifier = Modifier.padding(top = PlexTheme.dimens.medium),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        val eta = model.eta
        val pickupAddress = model.pickupAddress
        val scheduledTime = model.scheduledTime
        val timeLabel = model.timeLabel

        when {
            !eta.isNullOrEmpty() -> renderPickupEta(eta, pickupAddress)
            !scheduledTime.isNullOrEmpty() -> renderPickupPreschedule(scheduledTime, pickupAddress)
            !timeLabel.isNullOrEmpty() -> renderPickupPreschedule(timeLabel, pickupAddress)
            else -> Unit
        }
    }
}

/**
 * Builds one annotated string in this order: the inline placeholder, the description in
 * accentText, then optionally a space and the from_address_string resource text. That text is
 * followed by a space and the address, all in subtleText. Only the colour differs between the two
 * spans; size, family, weight and letter spacing come from the body typography.
 */
@Composable
private fun renderPickupEta(
    description: String,
    address: String?
) {
    val haloContext = LocalContext.current
    val annotated = buildAnnotatedString {
        // The "imageId" key must match the key in the inlineContent map passed to Text below. The
        // map gives it a 20sp by 20sp box aligned to the text top.
        appendInlineContent("imageId")
        withStyle(
            style = SpanStyle(
                color = PlexTheme.colors.accentText,
                fontSize = PlexTheme.typography.body.fontSize,
                fontFamily = PlexTheme.typography.body.fontFamily,
                fontWeight = PlexTheme.typography.body.fontWeight,
                letterSpacing = PlexTheme.typography.body.letterSpacing
            )
        ) {
            append(description)
        }
        // A null or empty address drops the space, the from text and the address, so only the
        // placeholder and the description remain.
        if (!address.isNullOrEmpty()) {
            append(" ")
            withStyle(
                style = SpanStyle(
                    color = PlexTheme.colors.subtleText,
                    fontSize = PlexTheme.typography.body.fontSize,
                    fontFamily = PlexTheme.typography.body.fontFamily,
                    fontWeight = PlexTheme.typography.body.fontWeight,
                    letterSpacing = PlexTheme.typography.body.letterSpacing
                )
            ) {
                append(
                    haloContext.getString(R.string.from_address_string) + " $address"
                )
            }
        }
    }

    // The inline content lambda is empty, so the placeholder reserves a blank 20sp square before
    // the description.
    Text(
        text = annotated,
        inlineContent = mapOf(
            "imageId" to InlineTextContent(
                Placeholder(20.sp, 20.sp, PlaceholderVerticalAlign.TextTop)
            ) {
            }
        )
    )
}

/**
 * Same layout as the ETA variant, but with no inline placeholder. The description uses defaultText
 * and the address part uses mutedContent.
 */
@Composable
private fun renderPickupPreschedule(
    description: String,
    address: String?
) {
    val hasContext = LocalContext.current
    val annotated = buildAnnotatedString {
        withStyle(
            style = SpanStyle(
                color = PlexTheme.colors.defaultText,
                fontSize = PlexTheme.typography.body.fontSize,
                fontFamily = PlexTheme.typography.body.fontFamily,
                fontWeight = PlexTheme.typography.body.fontWeight,
                letterSpacing = PlexTheme.typography.body.letterSpacing
            )
        ) {
            append(description)
        }
        // A null or empty address leaves just the description.
        if (!address.isNullOrEmpty()) {
            append(" ")
            withStyle(
                style = SpanStyle(
                    color = PlexTheme.colors.mutedContent,
                    fontSize = PlexTheme.typography.body.fontSize,
                    fontFamily = PlexTheme.typography.body.fontFamily,
                    fontWeight = PlexTheme.typography.body.fontWeight,
                    letterSpacing = PlexTheme.typography.body.letterSpacing
                )
            ) {
                append(
                    hasContext.getString(R.string.from_address_string) + " $address"
                )
            }
        }
    }

    Text(text = annotated)
}

/**
 * Picks the badge style by leg type. VIA legs use the flag-driven microtransit badge. Every other
 * type draws the leg's own badge list.
 */
@Composable
private fun renderProposalBadges(
    tripLeg: TripLegUiModel,
    isHighWay: Boolean,
    isQrBadgeDisplayed: Boolean,
    isPrivateRide: Boolean,
    isExpressRide: Boolean
) {
    if (tripLeg.type == MultiLegType.VIA) {
        renderMicrotransitBadge(isHighWay, isQrBadgeDisplayed, isPrivateRide, isExpressRide)
    } else {
        renderPublicTransportBadges(tripLeg)
    }
}

/**
 * Both the toggleable modifier and the PlexCard clickable parameter call onClick with the same
 * model. The card never flips isSelected itself, so the caller must pass the new selection back in
 * to change the border and the spoken state.
 */
@Composable
fun proposalCard(
    model: ProposalUiModel,
    modifier: Modifier = Modifier,
    isSelected: Boolean = false,
    cardSectionTypeContentDescription: String? = null,
    onClick: (ProposalUiModel) -> Unit = { }
) {
    // Selection picks the border colour here. Separately, it turns on a gradient outer border
    // through outerModifier.
    val borderColor = when {
        isSelected -> PlexTheme.colors.selectedBorder
        else -> PlexTheme.colors.defaultBorder
    }
    val borderRadius = PlexTheme.dimens.medium

    val talkbackSelected = stringResource(id = R.string.talkback_selected)
    val talkbackNotSelected = stringResource(id = R.string.talkback_not_selected)
    val selectedString = when {
        isSelected -> talkbackSelected
        else -> talkbackNotSelected
    }

    // Takes only the first THIRD_PARTY leg and wraps its displayName in newlines. Null tripLegs or
    // no such leg gives an empty string. For example, when the card is selected, has a section
    // description of "S" and a third-party leg named "N", the state string is the selected text
    // followed by "S\nN\n".
    val thirdPartyLegOptionsContentDescription = model.tripLegs?.find {
        it.type == MultiLegType.THIRD_PARTY
    }?.run {
        "\n${this.displayName}\n"
    } ?: ""
    val proposalCardContentDescription =
        "$selectedString${cardSectionTypeContentDescription.orEmpty()}$thirdPartyLegOptionsContentDescription"

    PlexCard(
        modifier = modifier
            .semantics(mergeDescendants = true) {
                // Exposes Compose test tags as view resource ids, so UI automation outside Compose
                // can find nodes by id.
                testTagsAsResourceId = true
                role = Role.Button
                stateDescription = proposalCardContentDescription
            }
            .toggleable(
                value = isSelected,
                onValueChange = { onClick(model) }
            ),
        outerModifier = Modifier.conditional(isSelected) {
            Modifier.selectedBorderGradient(borderRadius)
        },
        borderColor = borderColor,
        borderRadius = borderRadius,
        clickable = { onClick(model) },
    ) {
        // Both descriptions are built inside the card's content lambda. They are applied below
        // with clearAndSetSemantics.
        val semanticDescription = ProposalCardText.tripLegsContentDescription(
            model.tripLegs,
            model.isHighWay,
            model.isPrivateRide,
            model.isExpressRide
        )
        val labelDescription = ProposalCardText.labelsContentDescription(model.labels)

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(all = PlexTheme.dimens.medium),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // clearAndSetSemantics drops the badges' own texts from the accessibility tree. Only
            // labelDescription is read for the whole label row.
            renderLabels(
                modifier = Modifier.clearAndSetSemantics {
                    contentDescription = labelDescription
                },
                labels = model.labels
            )
            // Likewise, the icons, badges, durations and chevrons in the leg row are replaced by
            // the single semanticDescription.
            renderTripLegsOverview(
                modifier = Modifier.clearAndSetSemantics {
                    contentDescription = semanticDescription
                },
                legList = model.tripLegs,
                isHighWay = model.isHighWay,
                isQrBadgeDisplayed = model.isQrBadgeDisplayed,
                isPrivateRide = model.isPrivateRide,
                isExpressRide = model.isExpressRide,
                rideSupplier = model.rideSupplier
            )
            renderPickupDetailsComponent(model)

            PlexDivider(modifier = Modifier.padding(top = PlexTheme.dimens.medium))

            proposalActionsFooter(
                model = model,
                isSelected = isSelected,
            )
        }
    }
}

/**
 * Draws one badge per entry in the leg's badges, spaced by extraSmall. A badge without colors
 * falls back to defaultLegBadgeColors. Its description is the leg type's contentDescription format
 * string filled with the badge text, or null when that text is null.
 */
@Composable
private fun renderPublicTransportBadges(tripLeg: TripLegUiModel) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(PlexTheme.dimens.extraSmall),
        verticalAlignment = Alignment.Top
    ) {
        tripLeg.badges.forEach { badge ->
            val colors = badge.colors ?: defaultLegBadgeColors()
            PlexBadge(
                leftBadgeDescription =
                    badge.text?.let { stringResource(tripLeg.type.contentDescription, it) },
                text = badge.text,
                textColor = colors.textColor,
                backgroundColor = colors.backgroundColor
            )
        }
    }
}

/**
 * Fixed notice-coloured badge for the SHORT_CONNECTION label, drawn without a click handler.
 */
@Composable
private fun renderShortConnectionBadge() {
    val shortConnectionIcon = R.drawable.ic_short_connection
    val shortConnectionText = stringResource(id = R.string.short_connection)

    renderLabelBadge(
        icon = shortConnectionIcon,
        labelText = shortConnectionText,
        contentColor = PlexTheme.colors.noticeContent,
        backgroundColor = PlexTheme.colors.noticeBackground
    )
}

/**
 * For each leg it draws, in order: an icon, its badges, an optional duration, and a chevron if
 * another leg follows. A null legList leaves the Box empty.
 */
@Composable
private fun renderTripLegsOverview(
    modifier: Modifier = Modifier,
    legList: List<TripLegUiModel>?,
    isHighWay: Boolean,
    isQrBadgeDisplayed: Boolean,
    isPrivateRide: Boolean,
    isExpressRide: Boolean,
    rideSupplier: RideSupplier
) {
    val scrollState = rememberScrollState()
    Box(
        modifier = modifier.ensureMinimumTouchTarget(scrollState),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.horizontalScroll(scrollState),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            legList?.forEachIndexed { itemIndex, itemTripLeg ->
                when {
                    // A non-blank iconUrl wins over the resource icon. This path passes no size,
                    // padding or tint, unlike the resource branch below.
                    itemTripLeg.iconUrl.isNullOrBlank().not() -> {
                        IconAtom(Uri.parse(itemTripLeg.iconUrl))
                    }

                    else -> {
                        // A VIA leg whose ride supplier is AUTONOMOUS_VEHICLE gets the AV car
                        // icon. Every other case uses the image that the leg type itself carries.
                        val iconRes = when {
                            itemTripLeg.type == MultiLegType.VIA &&
                                    rideSupplier == RideSupplier.AUTONOMOUS_VEHICLE -> R.drawable.ic_av_car

                            else -> itemTripLeg.type.imageId
                        }
                        val iconColor = PlexTheme.colors.mutedContent
                        IconAtom(
                            iconRes,
                            Modifier
                                .size(PlexTheme.dimens.large)
                                .padding(end = PlexTheme.dimens.extraSmall),
                            iconColor
                        )
                    }
                }

                renderProposalBadges(
                    itemTripLeg,
                    isHighWay,
                    isQrBadgeDisplayed,
                    isPrivateRide,
                    isExpressRide
                )

                // Zero-minute walking legs keep an invisible duration while a screen reader is on
                val isHiddenForA11y =
                    AccessibilityUtils.isVoiceOverEnabled() &&
                            itemTripLeg.type == MultiLegType.WALKING &&
                            itemTripLeg.duration == 0

                // The duration shows only when it is non-zero, except for the hidden walking case.
                // For example, a zero-minute walking leg with a screen reader on lays out "0" at
                // alpha 0. With the screen reader off, no text is added. A zero-minute leg of any
                // other type never shows a duration.
                if (itemTripLeg.duration != 0 || isHiddenForA11y) {
                    val legTravelTime = itemTripLeg.duration.toString()
                    val textColor = PlexTheme.colors.mutedContent
                    val textStyle = PlexTheme.typography.label
                    // zIndex follows the leg index, so a later leg's duration is drawn above an
                    // earlier sibling's if they overlap.
                    Text(
                        modifier = Modifier
                            .alpha(
                                alpha = if (isHiddenForA11y) 0F else 1F
                            ).zIndex(itemIndex.toFloat()),
                        text = legTravelTime,
                        color = textColor,
                        style = textStyle
                    )
                }

                // Chevrons go only between legs. With three legs, one follows index 0 and one
                // follows index 1, but none follows index 2. legList is non-null here because
                // forEachIndexed only runs on a non-null list. The empty clearAndSetSemantics
                // removes the chevron from the accessibility tree.
                if (itemIndex != legList.size - 1) {
                    IconAtom(
                        R.drawable.ic_proposal_chevron,
                        Modifier.clearAndSetSemantics { },
                        PlexTheme.colors.mutedContent
                    )
                }
            }
        }
    }
}
