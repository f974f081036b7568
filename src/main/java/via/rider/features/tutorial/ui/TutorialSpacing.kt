package via.rider.features.tutorial.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp

object TutorialSpacing {
    /** The gap between a tooltip and the screen edges. */
    val spacing = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
}
