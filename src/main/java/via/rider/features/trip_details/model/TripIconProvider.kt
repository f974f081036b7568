package via.rider.features.trip_details.model

import androidx.compose.runtime.Composable
import via.rider.features.trip_details.ui.timeline.TripRouteEndTimelineItemComposables
import via.rider.features.trip_details.ui.timeline.TripRouteStartTimelineItemSingletons

/**
 * The icons of the route timeline's start and end rows.
 */
object TripIconProvider {
    object Start {
        val asset: @Composable () -> Unit
            get() = TripRouteStartTimelineItemSingletons.iconLambda
    }

    fun provide(): @Composable () -> Unit = TripRouteEndTimelineItemComposables.endFlagIconLambda
}
