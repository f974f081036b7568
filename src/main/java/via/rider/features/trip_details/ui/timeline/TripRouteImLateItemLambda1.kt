/*
 * Draws a short-connection icon in the secondary colour with no content description; the RowScope
 * receiver means it can only be called from a Row's content.
 */
package via.rider.features.trip_details.ui.timeline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.IconAtom
import hinwech.neumunster.R

object TripRouteImLateItemLambda1 {
    @Composable
    fun RowScope.invoke() {
        // Size precedes padding, so the small spacing sits inside the 24dp box and shrinks the
        // drawn glyph.
        IconAtom(
            icon = R.drawable.ic_short_connection,
            modifier = Modifier.size(24.dp)
                .padding(PlexTheme.spacing.small),
            iconColor = PlexTheme.colors.secondary
        )
    }
}
