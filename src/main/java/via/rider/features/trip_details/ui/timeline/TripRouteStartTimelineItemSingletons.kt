/*
 * Holds two composable lambdas created once as object properties. One draws the start-of-ride icon
 * tinted with the theme's icon tint. The other draws the route start timeline item on the theme
 * background, aligned to the top start.
 */
package via.rider.features.trip_details.ui.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.pelvevan.design_system.AppTheme
import hinwech.neumunster.R
import via.rider.features.trip_details.model.TripIconProvider

@Suppress("UndocumentedPublicClass")
object TripRouteStartTimelineItemSingletons {
    /**
     * The content description is null, so accessibility services treat the icon as decorative.
     */
    val iconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(
                id = R.drawable.plex_start_ride_icon
            ),
            contentDescription = null,
            tint = AppTheme.colors.iconTint
        )
    }

    private val backgroundLambda: @Composable () -> Unit = {
        Box(
            modifier = Modifier.background(AppTheme.colors.background),
            contentAlignment = Alignment.TopStart
        ) {
            TripRouteStartTimelineItem(TripIconProvider.Start.asset)
        }
    }
}
