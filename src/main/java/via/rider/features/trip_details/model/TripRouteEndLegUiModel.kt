/*
 * Models the final leg of a trip route, with its text and optional time, and draws itself by
 * passing this model to the timeline renderer.
 */
package via.rider.features.trip_details.model

import androidx.compose.runtime.Composable
import via.rider.features.trip_details.ui.timeline.TimelineLegRenderer

class TripRouteEndLegUiModel(
    val text: String,
    val time: String? = null
) : TripRouteLegUIModel {

    /**
     * Must run inside composition, since it fulfils the composable DrawLeg contract of
     * TripRouteLegUIModel.
     */
    @Composable
    override fun DrawLeg() {
        TimelineLegRenderer.drawLeg(endLegUiModel = this)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TripRouteEndLegUiModel) return false

        if (text != other.text) return false
        if (time != other.time) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + (time?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TripRouteEndLegUIModel(text=$text, time=$time)"
    }
}
