/*
 * Provides two reusable composable lambdas for the end of a trip route timeline: a flag icon
 * tinted with the link color, and the end timeline item drawn over the trip backdrop color.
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

object TripRouteEndTimelineItemComposables {
    /**
     * The flag is decorative, so contentDescription is null and accessibility services skip it.
     */
    val endFlagIconLambda: @Composable () -> Unit = @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_plex_flag),
            contentDescription = null,
            tint = AppTheme.color.link,
        )
    }

    val endBackgroundLambda: @Composable () -> Unit = @Composable {
        // The backdrop is painted behind the item, which is pinned to the top-start corner and
        // gets its icon callback from TripIconProvider.provide() each time this lambda runs.
        Box(
            modifier = Modifier.background(
                AppTheme.color.tripBackdrop,
            ),
            contentAlignment = Alignment.TopStart,
        ) { TripRouteEndTimelineItem(tripIconProviderCallback = TripIconProvider.provide()) }
    }
}
