/*
 * One opening entry of a route timeline, with a label and an optional time, that draws itself.
 */
package via.rider.features.trip_details.model

import androidx.compose.runtime.Composable
import via.rider.features.trip_details.ui.timeline.TripRouteStartLegContent

data class TripRouteStartLegUIModel(
    val text: String,
    val time: String? = null,
) : TripRouteLegUIModel {
    @Composable
    override fun DrawLeg() {
        TripRouteStartLegContent(this)
    }
}
