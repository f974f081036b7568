/*
 * Keeps composable lambdas as properties of an object, so each lambda is created once and the same
 * instance is reused on every access. One lambda draws a short-connection icon inside a row, and
 * the other shows a TripRouteImLateItem on the theme background.
 */
package via.rider.features.trip_details.ui.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexIcon
import hinwech.neumunster.R

/**
 * Singleton holders for the composable lambdas used by [TripRouteImLateItem].
 */
internal object TripRouteImLateItemSingletons {
    /**
     * The RowScope receiver means this lambda can only be called inside a row scope.
     */
    val badgeLambda: @Composable RowScope.() -> Unit = { ShortConnectionBadge() }
    private val lateItemLambda: @Composable () -> Unit = { LateItemContent() }

    @Composable
    private fun ShortConnectionBadge() {
        // Because size comes before padding, the box stays 24 dp and the icon is drawn inside it,
        // shrunk by the padding.
        PlexIcon(
            R.drawable.ic_short_connection,
            Modifier.size(24.dp).padding(AppTheme.spacing.iconPadding),
            AppTheme.colors.iconTint,
        )
    }

    @Composable
    private fun LateItemContent() {
        Box(modifier = Modifier.background(AppTheme.colors.background), contentAlignment = Alignment.TopStart) {
            // The click handler is a no-op, so tapping this item does nothing.
            TripRouteImLateItem(false, onClick = {})
        }
    }
}
