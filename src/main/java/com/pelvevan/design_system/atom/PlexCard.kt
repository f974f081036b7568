package com.pelvevan.design_system.atom

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.extension.conditional

/**
 * Plex Card Component that imitates branding card appearance.
 *
 * @param modifier Modifier.
 * @param extraModifier Optional, extra modifier added through [conditional].
 * @param containerColor The color of the container that will be applied.
 * @param borderWidth The width of the card's border that will be applied.
 * @param borderColor The color of the card's border that will be applied.
 * @param cornerRadius The corner radius that will be applied to the card.
 * @param elevation The elevation of the card, flat by default.
 * @param enabled When there is no click callback, merges the card's content into one accessibility node.
 * @param onClick Optional, Click callback for card.
 * @param content The composable content that will be applied.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PlexCard(
    modifier: Modifier = Modifier,
    extraModifier: Modifier? = null,
    containerColor: Color = PlexTheme.colors.surface,
    borderWidth: Dp = 1.dp,
    borderColor: Color = PlexTheme.colors.outlineVariant,
    cornerRadius: Dp = PlexCardDefaults.cornerRadius,
    elevation: Dp = 0.dp,
    enabled: Boolean = true,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit = {}
) {
    // The caller's modifier comes first, so the card fills the width left by any size constraints
    // it sets.
    val modifierWithSize = modifier.fillMaxWidth()
    // With a click callback, `enabled` is not used, and the clickable Card supplies its own
    // semantics.
    if (onClick != null) {
        Card(
            onClick = onClick,
            modifier = modifierWithSize.conditional(extraModifier != null) {
                // The `extraModifier != null` condition passed to `conditional` guards this
                // non-null assertion.
                extraModifier!!
            },
            shape = RoundedCornerShape(cornerRadius),
            backgroundColor = containerColor,
            border = BorderStroke(width = borderWidth, color = borderColor),
            elevation = elevation,
            content = content
        )
    } else {
        Card(
            modifier = modifierWithSize.conditional(extraModifier != null) {
                extraModifier!!
            }.conditional(enabled) {
                // When `enabled`, screen readers treat the card and its content as one node. The
                // empty block adds no other properties.
                this.semantics(mergeDescendants = true) {
                    // merges the semantics of the children into this node
                }
            },
            shape = RoundedCornerShape(cornerRadius),
            backgroundColor = containerColor,
            border = BorderStroke(width = borderWidth, color = borderColor),
            elevation = elevation,
            content = content
        )
    }
}
