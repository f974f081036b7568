/*
 * Renders a QR-code icon in the theme's primary colour, with a spoken label from string resources
 * so screen readers can announce it.
 */
package via.rider.features.trip_details.ui.timeline

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.IconAtom
import hinwech.neumunster.R

object QrCodeButtonLambda1 {
    @Composable
    fun invoke() {
        // Padding precedes size, so the icon keeps its 24dp box and the medium spacing is added
        // around it.
        IconAtom(
            icon = R.drawable.ic_qr_code,
            modifier = Modifier.padding(PlexTheme.spacing.medium)
                .size(24.dp),
            iconColor = PlexTheme.colors.primary,
            contentDescription = stringResource(R.string.talkback_scan_qr_code)
        )
    }
}
