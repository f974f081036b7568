/*
 * Draws a round back-arrow floating button only while search is visible, sends its taps to the
 * caller's onClick, and labels it for accessibility with the talkback_back string.
 */
package via.rider.features.trip_details.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.PlexIcon
import hinwech.neumunster.R

@Composable
private fun CloseDrawerButtonContent(
    isSearchVisible: Boolean,
    onClick: () -> Unit,
) {
    // The label is looked up before the visibility check, so this lookup runs on every composition
    // even when no button is drawn.
    val backContentDescription = stringResource(R.string.talkback_back)

    // When search is hidden, nothing is emitted at all, not even a disabled button.
    if (!isSearchVisible) return

    // Padding comes before size in the chain, so the xxxLarge square is the button itself and the
    // start and bottom spacing lies outside it.
    FloatingActionButton(
        onClick = onClick,
        modifier = Modifier
            .padding(
                start = PlexTheme.spacing.large,
                bottom = PlexTheme.spacing.xxLarge
            )
            .size(PlexTheme.spacing.xxxLarge)
            .semantics { contentDescription = backContentDescription },
        backgroundColor = PlexTheme.colors.background
    ) {
        PlexIcon(
            resId = R.drawable.ic_back_arrow,
            modifier = Modifier.size(PlexTheme.spacing.medium),
            tint = PlexTheme.colors.iconPrimary
        )
    }
}
