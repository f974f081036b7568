/*
 * Composable content for a drawer's close button, with one icon sized and tinted from the design
 * system theme. It has no click handling of its own, so taps must be handled by the surrounding
 * button.
 */
package via.rider.features.trip_details.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.IconAtom
import hinwech.neumunster.R

/**
 * Displays the close drawer button icon centered in the available space.
 */
@Composable
fun CloseDrawerButtonIcon() {
    // fillMaxSize makes the Box take all the space its parent allows, so where the icon lands
    // depends on the parent's constraints.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        IconAtom(
            id = R.drawable.ic_close,
            modifier = Modifier.size(PlexTheme.dimensions.iconMedium),
            tint = PlexTheme.colors.onSurface,
        )
    }
}
