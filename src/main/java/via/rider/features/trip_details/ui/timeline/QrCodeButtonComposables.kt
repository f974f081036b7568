/*
 * Holds one reusable composable lambda that draws the QR code icon with the link color tint and a
 * TalkBack description for scanning.
 */
package via.rider.features.trip_details.ui.timeline

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexIcon

import hinwech.neumunster.R

object QrCodeButtonComposables {
    // Icon content of the QR code button.
    val qrCodeButtonLambda: @Composable () -> Unit = @Composable {
        // Padding comes before size, so the glyph itself stays 24 dp and the whole icon takes 24
        // dp plus twice gap12.
        PlexIcon(
            id = R.drawable.ic_qr_code,
            modifier = Modifier
                .padding(AppTheme.spacing.gap12)
                .size(24.dp),
            color = AppTheme.color.link,
            contentDescription = stringResource(id = R.string.talkback_scan_qr_code),
        )
    }
}
