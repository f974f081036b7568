package via.rider.features.common.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import via.rider.features.proposal.model.TripLeg

/**
 * A val in an object is one shared lambda instance that every caller reuses.
 */
object LegsPreviewListSingletons {
    // Default item content for the legs preview list: a leg preview with all flags off
    val legsPreviewListLambda: @Composable RowScope.(TripLeg) -> Unit = {
        TripLegBadge(it, false, false, false, false)
    }
}
