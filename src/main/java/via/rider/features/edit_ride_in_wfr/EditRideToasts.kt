package via.rider.features.edit_ride_in_wfr

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import hinwech.neumunster.R

/**
 * Toast contents shown by the edit ride dialog through the custom toaster.
 */
object EditRideToasts {

    /** Tells the rider the ride was cancelled from the edit ride dialog. */
    fun cancelledToast(): @Composable () -> Unit = {
        EditRideToast(text = stringResource(R.string.single_ride_cancellation_complete_message))
    }

    @Composable
    private fun EditRideToast(text: String) {
        val spacing = AppTheme.spacing
        val colors = AppTheme.colors
        // The pill is inset by spacing.small on each side and keeps spacing.large clear below it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = spacing.small, end = spacing.small, bottom = spacing.large)
                .height(48.dp)
                .background(colors.success, RoundedCornerShape(spacing.medium))
                .padding(horizontal = spacing.medium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = text,
                style = AppTheme.typography.body.copy(color = colors.onSuccessText)
            )
        }
    }
}
