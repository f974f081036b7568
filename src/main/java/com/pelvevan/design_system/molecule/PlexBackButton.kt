/*
 * Draws a back control: a fixed-size clickable box with an unbounded ripple and a button role,
 * with the back icon centred inside it. The caller's contentDescription goes to the icon, while
 * the click, role and ripple sit on the box. The tap area is therefore the full back-button size
 * rather than the smaller padded icon.
 */
package com.pelvevan.design_system.molecule

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import com.pelvevan.design_system.Icons
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.IconSource
import com.pelvevan.design_system.atom.PlexIcon

/**
 * onClick defaults to a no-op, so the box still ripples and reports a button role when no handler
 * is passed.
 */
@Composable
fun PlexBackButton(
    contentDescription: String,
    onClick: () -> Unit = { }
) {
    // Local alias for PlexTheme that only shortens the reads below.
    val theme = PlexTheme

    // Remembered so one interaction source survives recompositions. A fresh one on each pass would
    // drop the pressed state that drives the ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(theme.dimensions.backButtonSize)
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(bounded = false),
                role = Role.Button,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // The icon's drawn size comes from the theme's horizontalPadding, and it is inset by
        // topPadding on each side.
        PlexIcon(
            icon = IconSource.IconData(Icons.PLEX_BACK_ICON),
            modifier = Modifier
                .padding(theme.dimensions.topPadding)
                .size(theme.dimensions.horizontalPadding),
            tint = theme.colors.iconPrimary,
            contentDescription = contentDescription
        )
    }
}
