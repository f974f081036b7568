/*
 * Holds ready-made composable lambdas for cancelling a recurring ride: a label for the series
 * checkbox and a preview of the cancel dialog. Both read theme and resources at composition time,
 * so they render only inside a composition that provides the legacy theme.
 */
package via.rider.features.cancellation.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.pelvevan.design_system.PlexLegacyTheme
import hinwech.neumunster.R
import via.rider.features.cancellation.mapper.CancelButtonMapper
import via.rider.features.cancellation.usecase.CancelButtonLabelProvider

internal object CancelRecurringRideComposableSingletons {
    val seriesCheckboxText: @Composable () -> Unit = {
        val style = PlexLegacyTheme.textTokens().body()
        Text(text = stringResource(R.string.cancel_ride_series_checkbox_text), style = style, color = PlexLegacyTheme.colors().textColor())
    }

    /**
     * Gives the dialog fixed sample text and callbacks that do nothing. The label provider is
     * built from LocalContext.current, which can only be read during composition.
     */
    private val cancelRecurringRideDialogPreview: @Composable () -> Unit = {
        CancelRecurringRideDialogComposable(
            dialogMessage = "A somewhat long message preview, but not too long so it fills the screen",
            rideType = "$3",
            onCancelRide = {},
            getCancelRideButtonTypeUseCase = CancelButtonLabelProvider(LocalContext.current, CancelButtonMapper()),
            onDismiss = {},
        )
    }
}
