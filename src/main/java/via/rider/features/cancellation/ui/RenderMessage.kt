/*
 * Draws the tappable message text of a ride-cancelled snack bar and builds that bar for a view.
 * The text dismisses whichever bar it is given, and does nothing when that bar is null.
 */
package via.rider.features.cancellation.ui

import android.view.View
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexLegacyTheme

/** The message of a ride-cancelled bar; a tap dismisses the bar. */
@Composable
fun RenderMessage(snackBar: PlexLegacySnackBar?, @StringRes messageResId: Int) {
    // Clickable comes before padding, so the 16dp and 14dp margins also take taps and dismiss the
    // bar, not only the glyphs.
    Text(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { snackBar?.dismiss() }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        text = stringResource(messageResId),
        style = PlexLegacyTheme.textTokens().body(),
        color = PlexLegacyTheme.colors().textColor(),
    )
}

/** The ride-cancelled bar for [view]'s screen, ready to be shown. */
fun createRideCancelledSnackbar(view: View): PlexLegacySnackBar = RideCancelledSnackBar.showWithMessage(view)
