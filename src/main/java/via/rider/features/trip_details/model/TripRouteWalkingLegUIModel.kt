package via.rider.features.trip_details.model

import androidx.compose.runtime.Composable
import via.rider.activities.multileg.MultiLegType
import via.rider.features.trip_details.ui.ConnectedLegDashedLine
import via.rider.features.trip_details.ui.timeline.TripRouteImLateItem
import via.rider.features.trip_details.ui.timeline.TripRouteShortConnection
import via.rider.features.trip_details.ui.timeline.TripRouteWalkingLegContent
import via.rider.frontend.entity.location.ViaLatLng

data class TripRouteWalkingLegUIModel(
    val instructions: String?,
    val durationTime: String?,
    val isShortConnection: Boolean = false,
    val includeTralingTimelineDots: Boolean = true,
    val shortConnectionTitle: String? = null,
    val onImLateClick: (() -> Unit)? = null,
    val polyline: List<ViaLatLng>? = null,
) : TripRouteLegUIModel {

    /**
     * This is set from the walking enum entry for every instance and is also reported as
     * analyticsName.
     */
    val legType: String = MultiLegType.WALKING.type

    val isIncludeTrailingTimelineDots: Boolean
        get() = includeTralingTimelineDots

    val analyticsName: String
        get() = legType

    @Composable
    override fun DrawLeg() {
        // The short-connection header appears only when the leg is flagged as one.
        if (isShortConnection) {
            TripRouteShortConnection(shortConnectionTitle = shortConnectionTitle)
            ConnectedLegDashedLine()
        }
        onImLateClick?.let {
            TripRouteImLateItem(isCompact = isShortConnection, onClick = it)
        }
        TripRouteWalkingLegContent(this@TripRouteWalkingLegUIModel)
    }
}
