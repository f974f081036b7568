/*
 * Draws a phone-call icon tinted onPrimary; its RowScope receiver limits calls to a Row's content.
 */
package via.rider.features.trip_details.ui.timeline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.IconAtom
import hinwech.neumunster.R

object TripRouteMicroTransitTimelineItemLambda1 {
    @Composable
    fun RowScope.invoke() {
        // Only the height is fixed at 20dp; the width comes from the icon's own measurement.
        IconAtom(
            icon = R.drawable.ic_call,
            modifier = Modifier.height(20.dp),
            iconColor = PlexTheme.colors.onPrimary,
        )
    }
}
