package via.rider.features.trip_details.model

import androidx.compose.runtime.Composable
import via.rider.activities.multileg.MultiLegIcons
import via.rider.activities.multileg.MultiLegType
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

    /** The sample service leg of the micro-transit card previews, drawn with the walking icon. */
    fun walkLeg(): TripRouteViaLegUIModel = sampleLeg(MultiLegType.WALKING)

    /** The sample service leg of the micro-transit card previews, drawn with the bus icon. */
    fun busLeg(): TripRouteViaLegUIModel = sampleLeg(MultiLegType.BUS)

    /** The sample service leg of the micro-transit card previews, drawn with the train icon. */
    fun trainLeg(): TripRouteViaLegUIModel = sampleLeg(MultiLegType.TRAIN)

    private fun sampleLeg(type: MultiLegType): TripRouteViaLegUIModel =
        TripRouteModelFactory.create().copy(icon = MultiLegIcons.getLegIconRes(type.type))
}
