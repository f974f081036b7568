/*
 * Renders one row of the passenger and luggage picker. The left side shows a title, with a
 * subtitle under it when one is given. The right side shows trailing content passed in by the
 * caller, and both sides are centred vertically.
 */
package via.rider.features.passengers_and_luggage.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.pelvevan.design_system.AppTheme

@Composable
fun SinglePassengerAndBaggageItemView(
    title: String,
    subTitle: String?,
    trailing: @Composable () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) makes the row measure the trailing content first and give this column the
        // remaining width, so long text wraps instead of pushing the trailing control out of the
        // row.
        Column(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = title,
                style = AppTheme.typography.title,
                color = AppTheme.colors.textPrimary
            )
            // When subTitle is null no second Text is emitted, so a title-only row stays centred
            // on its single line.
            subTitle?.let {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = subTitle,
                    style = AppTheme.typography.subtitle,
                    color = AppTheme.colors.textSecondary
                )
            }
        }
        trailing()
    }
}
