package via.rider.features.home_search_screen.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Fixed sizes of the home search layout. */
object SearchLayoutDimensions {
    /** The origin/destination row is never shorter than two input fields with their divider. */
    val minRowHeight: Dp = 112.dp
}
