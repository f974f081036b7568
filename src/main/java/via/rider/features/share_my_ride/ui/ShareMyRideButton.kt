/*
 * Draws a chip-style button that shows a localized share label with a share icon and passes taps
 * to the caller's callback. The public function builds an accessibility description by inserting
 * the label into a talkback format string. It then wraps the private content function in AppTheme.
 * The content function draws the chip using DesignSystemTheme colors, icon size and spacing.
 */
package via.rider.features.share_my_ride.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.ChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics

import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.DesignSystemTheme
import com.pelvevan.design_system.atom.IconSource
import com.pelvevan.design_system.molecule.PaymentChip

import hinwech.neumunster.R

@Composable
fun ShareMyRideButton(onClick: () -> Unit) {
    val shareRideText = stringResource(id = R.string.share_my_ride_button)
    val contentDescriptionFormatRes = R.string.talkback_double_tap_to
    // The share label is the single format argument of the talkback string, and the result becomes
    // the chip's content description.
    val contentDescription = stringResource(id = contentDescriptionFormatRes, shareRideText)

    AppTheme {
        ShareMyRideButtonContent(onClick, contentDescription)
    }
}

@Composable
private fun ShareMyRideButtonContent(
    onClick: () -> Unit,
    contentDescription: String,
) {
    PaymentChip(
        modifier = Modifier
            .semantics { role = Role.Button }
            .wrapContentSize(),
        text = stringResource(id = R.string.share_my_ride_button),
        icon = IconSource.Resource(R.drawable.share_icon),
        iconSize = DesignSystemTheme.dimensions.iconSizeSmall,
        enabled = true,
        colors = ChipDefaults.chipColors(
            backgroundColor = DesignSystemTheme.colors.backgroundSecondary,
            contentColor = DesignSystemTheme.colors.textPrimary,
        ),
        contentPadding = PaddingValues(vertical = DesignSystemTheme.dimensions.spacingExtraSmall),
        onClick = { onClick() },
        contentDescription = contentDescription,
    )
}
