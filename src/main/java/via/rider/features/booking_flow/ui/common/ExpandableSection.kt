/*
 * Lays out a collapsible section: a header that calls the caller's toggle callback when tapped,
 * above content that animates in and out with isExpanded. The composable keeps no expansion state
 * of its own, so a tap has a visible effect only if the caller flips isExpanded inside
 * onClickExpandToggle.
 */
package via.rider.features.booking_flow.ui.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.extension.conditional

@Composable
fun ExpandableSection(
    modifier: Modifier = Modifier,
    isExpanded: Boolean,
    onClickExpandToggle: () -> Unit,
    header: @Composable () -> Unit,
    content: @Composable () -> Unit,
    clickEnabled: Boolean = true,
) {
    // The theme's vertical section padding is added after any modifier the caller passes, then the
    // column fills the available width.
    Column(
        modifier = modifier
            .padding(vertical = AppTheme.spacing.sectionPadding)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header toggles expansion only while clicking is enabled
        Box(
            modifier = Modifier.conditional(clickEnabled) {
                clickable(onClick = onClickExpandToggle)
            },
            contentAlignment = Alignment.TopStart,
        ) {
            header()
        }

        // Once the exit animation ends, content leaves composition entirely.
        AnimatedVisibility(
            visible = isExpanded,
            modifier = Modifier.fillMaxWidth(),
        ) {
            content()
        }
    }
}
