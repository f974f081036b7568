/*
 * Maps named switch color sets to composable factories. Each enum entry stores a lambda that
 * builds SwitchColors from PlexTheme values. Callers invoke it from composition, as in
 * PlexSwitchDefaults.DefaultColors.get().
 */
package com.pelvevan.design_system.molecule

import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import com.pelvevan.design_system.PlexTheme

enum class PlexSwitchDefaults(val get: @Composable () -> SwitchColors) {

    DefaultColors(
        { defaultColors() },
    );

    companion object{

        @Composable
        private fun defaultColors(): SwitchColors{
            // The thumb has one color in every listed state. The unchecked border matches the
            // unchecked track, so no separate outline shows. Disabled tracks reuse the enabled
            // track colors with alpha 0.5 through copy(0.5f). Colors not passed here, such as the
            // checked border, keep their SwitchDefaults values.
            return SwitchDefaults.colors(
                checkedThumbColor = PlexTheme.colors().switchThumb(),
                checkedTrackColor = PlexTheme.colors().switchTrackChecked(),
                uncheckedThumbColor = PlexTheme.colors().switchThumb(),
                uncheckedTrackColor = PlexTheme.colors().switchTrackUnchecked(),
                uncheckedBorderColor = PlexTheme.colors().switchTrackUnchecked(),
                disabledCheckedThumbColor = PlexTheme.colors().switchThumb(),
                disabledCheckedTrackColor = PlexTheme.colors().switchTrackChecked().copy(0.5f),
                disabledUncheckedThumbColor = PlexTheme.colors().switchThumb(),
                disabledUncheckedTrackColor = PlexTheme.colors().switchTrackUnchecked().copy(0.5f),
            )
        }
    }
}
