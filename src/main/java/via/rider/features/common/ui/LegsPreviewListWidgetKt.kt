/*
 * Renders a compact preview of a trip's legs in Compose, plus the badges shown for a single leg.
 * LegsPreviewList lays the legs out in a wrapping row: each leg shows an icon, optional caller
 * content, a duration and a chevron before the next leg. It replaces all child semantics with one
 * spoken string built by createLegsSemantics, so a screen reader hears the whole list at once.
 * TripLegBadge routes VIA legs to one microtransit badge and every other type to a row of line
 * badges. The walking, zero-duration rule is computed both when drawing and when building
 * semantics, so the two must stay in step.
 */
package via.rider.features.common.ui

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.atom.badge.BadgeHeight
import com.pelvevan.design_system.atom.badge.PlexBadge
import hinwech.neumunster.R
import via.rider.activities.multileg.MultiLegType
import via.rider.features.common.extension.appendWithSeparator
import via.rider.features.proposal.model.TripLeg
import via.rider.features.proposal.model.defaultLineColor
import via.rider.infra.utils.AccessibilityUtils

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LegsPreviewList(
    modifier: Modifier = Modifier,
    legs: List<TripLeg>?,
    contentDescription: String? = null,
    content: (@Composable RowScope.(TripLeg) -> Unit)? = null
) {
    // createLegsSemantics is composable because it calls stringResource, so it runs here during
    // composition rather than inside the semantics lambda.
    val legsDescription = createLegsSemantics(legs = legs, contentDescription = contentDescription)
    Box(
        modifier = modifier.clearAndSetSemantics {
            // clearAndSetSemantics discards the semantics of every icon and text below, leaving
            // only this string; a null result from null legs becomes an empty description.
            this.contentDescription = legsDescription ?: ""
        },
        contentAlignment = Alignment.TopStart
    ) {
        FlowRow(
            verticalArrangement = Arrangement.spacedBy(PlexTheme.dimensions.legsRowSpacing),
            itemVerticalAlignment = Alignment.CenterVertically
        ) {
            // A null list draws nothing. The index drives both the chevron check and the zIndex of
            // the duration text.
            legs?.forEachIndexed { index, it ->
                val isWalkingVoiceOverAndNoDuration =
                    AccessibilityUtils.isVoiceOverEnabled() && it.type == MultiLegType.WALKING && it.duration == 0
                // The duration text appears when the duration is nonzero, or for a walking leg
                // with zero duration while a screen reader is on. For example, a zero-minute walk
                // shows no text with the screen reader off, and an invisible "0" with it on.
                val hasWalkingWOVoiceOverDuration = it.duration != 0 || isWalkingVoiceOverAndNoDuration
                Row(
                    modifier = Modifier,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val iconUrl = it.iconUrl
                    // With no usable URL, the bundled resource is drawn at the leg's own height
                    // and tinted. A remote icon is fixed at 20dp and left untinted.
                    if (iconUrl.isNullOrBlank()) {
                        PlexIcon.fromResource(
                            resId = it.iconResources, modifier = Modifier.height(it.iconHeight),
                            tint = PlexTheme.colors.contentColor
                        )
                    } else {
                        PlexIcon.fromUri(
                            uri = Uri.parse(it.iconUrl),
                            modifier = Modifier.height(20.dp),
                            contentScale = ContentScale.Fit
                        )
                    }
                    // Caller content runs in this RowScope, between the icon and the duration.
                    content?.invoke(this, it)
                    if (hasWalkingWOVoiceOverDuration) {
                        Text(
                            text = it.duration.toString(),
                            style = PlexTheme.typography.labelStyle,
                            color = PlexTheme.colors.contentColor,
                            modifier = Modifier
                                .alpha(if (isWalkingVoiceOverAndNoDuration) 0F else 1F)
                                .zIndex(index.toFloat())
                        )
                    }

                    // Chevrons go only between legs. With three legs, indices 0 and 1 get one and
                    // index 2 does not.
                    if (index != legs.size - 1) {
                        PlexIcon.fromResource(
                            resId = R.drawable.ic_proposal_chevron,
                            modifier = Modifier
                                .size(16.dp)
                                .clearAndSetSemantics { },
                            tint = PlexTheme.colors.contentColor
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun MicrotransitBadge(
    isHighway: Boolean,
    hasQrCode: Boolean,
    isPrivate: Boolean,
    isExpress: Boolean
) {
    // When highway, QR or private is set, only the start corners are rounded and the end stays
    // square; otherwise all corners are rounded.
    PlexBadge(
        modifier = if (isHighway || hasQrCode || isPrivate) {
            Modifier
                .clip(
                    RoundedCornerShape(
                        topStart = PlexTheme.dimensions.cornerRadius,
                        topEnd = 0.dp,
                        bottomEnd = 0.dp,
                        bottomStart = PlexTheme.dimensions.cornerRadius
                    )
                )
        } else {
            Modifier
                .clip(RoundedCornerShape(PlexTheme.dimensions.cornerRadius))
        },
        bannerContentDescription = stringResource(
            R.string.talkback_via_leg_preview,
            stringResource(via.rider.infra.R.string.app_name)
        ),
        leadingIcon = R.drawable.ic_partner_proposal_square_main,
        trailingIcon = if (hasQrCode) R.drawable.ic_qr_code else null,
        text = if (isHighway) stringResource(R.string.highway_ride)
        else if (isPrivate) stringResource(R.string.private_ride)
        else if (isExpress) stringResource(R.string.express_ride)
        else null
    )
}

@Composable
private fun PublicTransportBadges(leg: TripLeg) {
    val screenWidthDp = LocalConfiguration.current.screenWidthDp.dp

    // Maximum badge width depends on how many badges share the row
    val badgesWidth = remember(leg.badgeList, screenWidthDp) {
        when (leg.badgeList.count()) {
            // For example, on a 400dp-wide screen two badges are each capped at 112dp. Zero badges
            // and three or more both fall to the 18% case.
            1 -> screenWidthDp * 0.58f
            2 -> screenWidthDp * 0.28f
            else -> screenWidthDp * 0.18f
        }
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(PlexTheme.dimensions.badgeSpacing),
        verticalAlignment = Alignment.Top
    ) {
        leg.badgeList.forEach {
            // Badges without their own line color use the shared default colors for fill and text.
            val lineColor = it.lineColor ?: defaultLineColor()
            val contentDescription = if (it.title != null) {
                // The leg type's format string is filled with the badge title. An untitled badge
                // gets no content description.
                stringResource(leg.type.contentDescription, it.title)
            } else {
                null
            }

            PlexBadge(
                modifier = Modifier.widthIn(max = badgesWidth),
                height = BadgeHeight.SMALL,
                textStyle = PlexTheme.typography.labelStyle,
                text = it.title,
                bannerContentDescription = contentDescription,
                backgroundColor = lineColor.fillColor,
                contentColor = lineColor.textColor
            )
        }
    }
}


@Composable
fun TripLegBadge(
    tripLeg: TripLeg,
    isHighway: Boolean,
    hasQrCode: Boolean,
    isPrivate: Boolean,
    isExpress: Boolean
) {
    // Only VIA legs get the microtransit badge; every other leg type, walking included, goes to
    // the line-badge row.
    if (tripLeg.type == MultiLegType.VIA) {
        MicrotransitBadge(
            isHighway = isHighway,
            hasQrCode = hasQrCode,
            isPrivate = isPrivate,
            isExpress = isExpress
        )
    } else {
        PublicTransportBadges(tripLeg)
    }
}

@Composable
private fun createLegsSemantics(legs: List<TripLeg>?, contentDescription: String? = null): String? {
    // A local helper so each step can chain appendWithSeparator on the description built so far.
    fun String.appendText(text: String?): String {
        return appendWithSeparator(this, text)
    }
    // Each leg becomes one description, and the descriptions are joined with ", ". Null legs give
    // null; an empty list gives "".
    return legs?.map { leg ->
        var legDescription = ""
        if (leg.type == MultiLegType.VIA) {
            // For VIA legs, the caller-supplied description comes first, followed by the app-named
            // leg phrase.
            legDescription = legDescription.appendText(contentDescription)

            legDescription = legDescription.appendText(
                stringResource(
                    R.string.talkback_via_leg_preview,
                    stringResource(via.rider.infra.R.string.app_name)
                )
            )
        } else {
            leg.badgeList.forEach { badge ->
                val contentDescription = if (badge.title != null) {
                    stringResource(leg.type.contentDescription, badge.title)
                } else {
                    null
                }

                legDescription = legDescription.appendText(contentDescription)
            }
        }
        val isWalkingVoiceOverAndNoDuration =
            AccessibilityUtils.isVoiceOverEnabled() && leg.type == MultiLegType.WALKING && leg.duration == 0
        val hasWalkingWOVoiceOverDuration = leg.duration != 0 || isWalkingVoiceOverAndNoDuration
        if (hasWalkingWOVoiceOverDuration) {
            // The hidden zero-duration walk is read as a general walking phrase instead of "0".
            // Other legs read the type's format string filled with the duration.
            val legDurationDescription = if (isWalkingVoiceOverAndNoDuration) {
                stringResource(R.string.talkback_general_walking_leg_preview)
            } else {
                stringResource(leg.type.contentDescription, leg.duration.toString())
            }
            legDescription = legDescription.appendText(legDurationDescription)
        }
        legDescription
    }?.joinToString(", ")
}
