/*
 * Draws a custom switch as a 52x32dp pill track holding a circular thumb that slides when checked
 * changes. The two private extensions below pick colors from the defaults' SwitchColors by enabled
 * and checked. Tapping reports the opposite of checked. The toggle keeps no state of its own, so
 * the caller must pass the new value back for it to move.
 */
package com.pelvevan.design_system.molecule

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.SwitchColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun PlexToggle(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    defaults: PlexSwitchDefaults = PlexSwitchDefaults.DefaultColors,
) {
    val colors: SwitchColors = defaults.get()
    val trackColor: Color = colors.trackColor(enabled, checked)
    val thumbColor: Color = colors.thumbColor(enabled, checked)

    // The thumb's x offset animates over 300ms, from 3dp when unchecked to 24dp when checked. At
    // 24dp, 24 + 25 leaves 3dp before the 52dp track's right edge, mirroring the left margin.
    val swipeTransition = animateDpAsState(
        if (checked) 24.dp else 3.dp,
        animationSpec = tween(300),
        label = "toggle animation"
    )

    // A null onCheckedChange disables clicks and gives a read-only toggle. The click lambda is
    // remembered and rebuilt only when checked or the callback changes.
    Box(
        modifier = modifier
            .width(52.dp)
            .height(32.dp)
            .clip(CircleShape)
            .clickable(
                enabled = enabled && onCheckedChange != null,
                onClick = remember(checked, onCheckedChange) {
                    { onCheckedChange?.invoke(!checked) }
                },
            )
            .background(color = trackColor),
    ) {
        // A 25dp box offset 3dp down in the 32dp track; padding comes before clip and background,
        // so the drawn thumb is 23dp.
        Box(
            modifier = Modifier
                .size(25.dp)
                .offset(x = swipeTransition.value, y = 3.dp)
                .padding(1.dp)
                .clip(CircleShape)
                .background(thumbColor),
        )
    }
}

// Thumb color for the given enabled/checked combination.
@Stable
private fun SwitchColors.thumbColor(enabled: Boolean, checked: Boolean): Color =
    if (enabled) {
        if (checked) checkedThumbColor else uncheckedThumbColor
    } else {
        if (checked) disabledCheckedThumbColor else disabledUncheckedThumbColor
    }

// Track color for the given enabled/checked combination.
private fun SwitchColors.trackColor(enabled: Boolean, checked: Boolean): Color =
    if (enabled) {
        if (checked) checkedTrackColor else uncheckedTrackColor
    } else {
        if (checked) disabledCheckedTrackColor else disabledUncheckedTrackColor
    }
