/*
 * Draws a compact badge as one horizontal row that can hold a leading icon, a segment with an
 * optional trailing icon and text, and a custom-content segment. The text segment and the
 * custom-content segment share the same minimum height, border or fill, and corner shape. The
 * badge style sets both the text colour and whether those segments get a 1dp outline or a filled
 * background. The corner shape depends only on whether a leading icon is present. The row's
 * accessibility semantics are replaced by one comma-joined description built by the two private
 * helpers at the end.
 */
package com.pelvevan.design_system.atom.badge

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.helpers.ColorBlender

/**
 * Plex badge with an optional leading icon, an optional trailing icon and text,
 * and optional custom content.
 *
 * The badge is drawn as an outline or as a solid background depending on [badgeStyle].
 * Its semantics are replaced by a single content description built from
 * [bannerContentDescription], [iconContentDescription] and [text].
 */
@Composable
fun PlexBadge(
    modifier: Modifier = Modifier,
    height: BadgeHeight = BadgeHeight.DEFAULT,
    @DrawableRes leadingIcon: Int? = null,
    @DrawableRes trailingIcon: Int? = null,
    cornerRadius: Dp = AppTheme.dimens().spacingMedium(),
    bannerContentDescription: String? = null,
    iconContentDescription: String? = null,
    text: String? = null,
    textStyle: TextStyle = AppTheme.typography().badgeText(),
    contentColor: Color = AppTheme.colors().badgeContent(),
    backgroundColor: Color = AppTheme.colors().badgeBackground(),
    badgeColor: Color? = null,
    badgeStyle: PlexBadgeStyle = PlexBadgeStyle.SOLID,
    horizontalPadding: Dp = AppTheme.dimens().spacingMedium(),
    content: (@Composable RowScope.() -> Unit)? = null
) {
    // With a leading icon only the end corners are rounded
    val borderShape = if (leadingIcon != null) {
        // The start corners are square where the segment follows the leading icon, and only the
        // end corners use cornerRadius.
        RoundedCornerShape(
            topStart = 0.dp,
            bottomStart = 0.dp,
            topEnd = cornerRadius,
            bottomEnd = cornerRadius
        )
    } else {
        // All four corners share cornerRadius.
        RoundedCornerShape(cornerRadius)
    }
    // This is a minimum, not a fixed height, so every part using it is at least height.value tall
    // and can grow taller.
    val fillStyle = Modifier.defaultMinSize(minHeight = height.value)
    val resolvedContentColor = when (badgeStyle) {
        PlexBadgeStyle.OUTLINE -> contentColor
        // For SOLID, the text and border colour is whatever ColorBlender.blend returns for the
        // background and content colours. For OUTLINE, contentColor is used unchanged.
        PlexBadgeStyle.SOLID -> ColorBlender.blend(
            bgColor = backgroundColor, textColor = contentColor
        )
    }

    // badgeColor overrides only the trailing icon tint. The text keeps resolvedContentColor.
    val containerBadgeColor = badgeColor ?: resolvedContentColor
    val containerBorder = when (badgeStyle) {
        // For OUTLINE, no background is painted and only a 1dp stroke in borderShape is drawn.
        PlexBadgeStyle.OUTLINE -> Modifier.border(
            width = 1.dp, color = resolvedContentColor, shape = borderShape
        )

        // For SOLID, no stroke is drawn, and backgroundColor fills the borderShape.
        PlexBadgeStyle.SOLID -> Modifier.background(
            color = backgroundColor, shape = borderShape
        )
    }
    Row(
        modifier = modifier.clearAndSetSemantics {
            // clearAndSetSemantics discards the semantics of the child icons and Text, so
            // assistive tools announce only the joined description.
            applyContentDescription(
                bannerContentDescription,
                iconContentDescription,
                text,
                this
            )
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Leading icon
        leadingIcon?.let {
            // The leading icon gets the shared minimum height but no padding, border or
            // background.
            PlexIcon(
                iconRes = it,
                modifier = fillStyle
            )
        }
        // Trailing icon and text
        if (trailingIcon != null || !text.isNullOrEmpty()) {
            // An empty string counts as no text here, so this segment is skipped when there is no
            // trailing icon and the text is null or empty.
            Row(
                modifier = Modifier
                    .then(fillStyle)
                    .then(containerBorder),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Trailing icon
                if (trailingIcon != null) {
                    // The end padding is zero when text follows, because the text's own start
                    // padding makes the gap. With horizontalPadding 8dp, that gives 8dp before the
                    // icon and 8dp between the icon and the text.
                    PlexIcon(
                        modifier = Modifier
                            .padding(
                                start = horizontalPadding,
                                top = AppTheme.dimens().spacingXSmall(),
                                end = if (text.isNullOrEmpty()) horizontalPadding else 0.dp,
                                bottom = AppTheme.dimens().spacingXSmall()
                            )
                            .size(12.dp),
                        iconRes = trailingIcon,
                        tintColor = containerBadgeColor,
                    )
                }
                // Text
                if (!text.isNullOrEmpty()) {
                    // The text is kept to one line and truncated with an ellipsis.
                    Text(
                        modifier = Modifier.padding(
                            start = horizontalPadding,
                            top = AppTheme.dimens().spacingXSmall(),
                            end = horizontalPadding,
                            bottom = AppTheme.dimens().spacingXSmall()
                        ),
                        text = text,
                        color = resolvedContentColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = textStyle
                    )
                }
            }
        }
        // Custom content
        content?.let {
            // Custom content gets the same height, border or fill, and shape as the text segment,
            // but no padding.
            Row(
                modifier = fillStyle.then(containerBorder),
                verticalAlignment = Alignment.CenterVertically
            ) { it() }
        }
    }
}

/**
 * This must run inside a semantics block, because it writes onto the receiver passed in.
 */
private fun applyContentDescription(
    descriptionBanner: String?, description: String?, text: String?, semantics: SemanticsPropertyReceiver
) {
    val container = buildContentDescription(descriptionBanner, description, text)
    semantics.contentDescription = container
}

// The text is only read out when there is no banner description
private fun buildContentDescription(
    descriptionBanner: String?, description: String?, text: String?
): String {
    val container = mutableListOf<String>()
    if (descriptionBanner != null) container.add(descriptionBanner)
    if (description != null) container.add(description)
    // Unlike the layout, this check excludes only null, so an empty text is still added when there
    // is no banner description.
    if (text != null && descriptionBanner == null) container.add(text)

    // For example, banner "New", description "Star" and text "Sale" give "New, Star", while a null
    // banner gives "Star, Sale". If all three are null, the result is an empty string.
    return if (container.isNotEmpty()) container.joinToString(", ") else ""
}
