@file:OptIn(androidx.compose.material.ExperimentalMaterialApi::class)

package via.rider.features.common.drawer

import androidx.compose.material.SwipeableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.atom.DraggableDrawerSettings
import com.pelvevan.design_system.atom.ExpandedType

/**
 * Configuration settings for drawer screens.
 * Controls how a drawer screen should be displayed, including its height, dragging behavior, and visual properties.
 */
data class DrawerConfiguration(
    /** Whether the drawer takes up all available height */
    val takesAllHeight: Boolean = false,

    /** Height of the drawer */
    val height: Dp = 0.dp,

    /** Whether to add padding for the status bar area */
    val addStatusBarPadding: Boolean = false,

    /** Custom settings for draggable drawer behavior */
    val draggableDrawerSettings: DraggableDrawerSettings? = null,

    /** Background color of the drawer */
    val drawerColor: Color? = null,

    /** State for handling draggable drawer states and transitions */
    val swipeableState: SwipeableState<ExpandedType>? = null,

    /** Whether to show a divider line in the drawer header */
    val showDrawerHeaderDivider: Boolean = true,

    /** Whether the rider may drag the drawer between its states */
    val isSwipeable: Boolean = true,

    /** Whether the drawer may be expanded beyond its initial height */
    val isExpandable: Boolean = true,

    /** Whether the drawer is shown fully expanded */
    val isFullyExpanded: Boolean = false

) {
    /** The drawer can be dragged when draggable settings are given. */
    val draggable: Boolean get() = draggableDrawerSettings != null

    val settings: DraggableDrawerSettings? get() = draggableDrawerSettings

    val color: Color? get() = drawerColor
}
