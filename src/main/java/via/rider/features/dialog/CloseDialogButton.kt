/*
 * Compose close control: a close icon image that runs the dismiss callback when tapped and shows
 * an unbounded ripple as touch feedback.
 */
package via.rider.features.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import hinwech.neumunster.R

@Composable
fun CloseDialogButton(
    modifier: Modifier = Modifier,
    dismiss: () -> Unit
) {
    // Remembered so the same interaction source survives recomposition; the ripple reads press
    // state from it, and a fresh instance on each recomposition would lose that state.
    val mutableInteractionSource = remember { MutableInteractionSource() }
    // Unbounded, the ripple is not clipped to the image bounds and spreads as a 12dp-radius
    // circle.
    val ripple = ripple(bounded = false, radius = 12.dp)

    // Padding comes after clickable in the chain, so the 12dp ring around the icon is part of the
    // tap target.
    Image(
        modifier = modifier
            .clickable(
                interactionSource = mutableInteractionSource,
                indication = ripple,
                onClick = { dismiss() }
            )
            .padding(12.dp),
        painter = painterResource(R.drawable.ic_plex_system_close),
        contentDescription = stringResource(R.string.drawer_close),
    )
}
