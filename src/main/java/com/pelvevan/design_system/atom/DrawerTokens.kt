@file:OptIn(ExperimentalMaterialApi::class)

package com.pelvevan.design_system.atom

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp

/** The positions a draggable drawer can rest in; serializable, as the drawers keep theirs in saveable state. */
sealed class ExpandedType : java.io.Serializable {
    data object FullScreen : ExpandedType()
    data object Expanded : ExpandedType()
    data object Half : ExpandedType()
    data object Collapsed : ExpandedType()
}

/** The grab handle on top of a draggable drawer: padding above, handle height, padding below. */
data class DraggableSignConfig(
    val draggableWidth: Dp = 35.dp,
    val draggableOffsetY: Dp = 8.dp,
    val draggableHeight: Dp = 5.dp
) {
    val topPadding: Dp get() = draggableOffsetY
    val signHeight: Dp get() = draggableHeight
    val bottomPadding: Dp get() = draggableOffsetY
    val totalHeight: Dp get() = topPadding + signHeight + bottomPadding
    fun totalHeight() = totalHeight
}

object DraggableSignDefaults {
    val config = DraggableSignConfig()
}

object ExpandableConfigurationDefaults {
    val configuration: List<ExpandedType> = listOf(ExpandedType.Collapsed, ExpandedType.Half, ExpandedType.Expanded, ExpandedType.FullScreen)
}

/** Settings of a drawer that can be dragged between the states of [expandableConfiguration]. */
data class PlexDrawerConfig(
    val peekHeight: Dp = 0.dp,
    val initiallyCollapsed: Boolean = true,
    val expandableConfiguration: List<ExpandedType> = ExpandableConfigurationDefaults.configuration,
    val onDraggableSignTap: (() -> Unit)? = null,
    val draggableSignConfig: DraggableSignConfig? = null
)

object DraggableDrawerDefaults {
    val style = PlexDrawerConfig()
    fun openHeight(): Dp = 320.dp
    fun defaultExpandableConfiguration() = ExpandableConfigurationDefaults.configuration
    fun expandableConfiguration() = listOf(ExpandedType.Collapsed, ExpandedType.Expanded)
    fun draggableSignConfig() = DraggableSignDefaults.config
}

object FloatingFooterDefaults {
    val shadowOffset = 8.dp
}

object PlexShapeTokens {
    val shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
    val drawerShape = shape
    val elevation = 8.dp
    val drawerElevation = elevation
}

object SpacingTokens {
    /** Extra height a drawer keeps above its measured content. */
    val dp = 16.dp
    fun additionalDrawerHeight() = dp
}

/**
 * Lets the drawer content scroll inside the sheet: upward scrolls first drag the sheet open,
 * leftover downward scrolls drag it closed, and flings settle the sheet.
 */
data class ViaDraggableDrawerNestedScrollConnection(
    val swipeableState: SwipeableState<ExpandedType>,
    val scrollState: ScrollState
) : NestedScrollConnection {
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
        if (available.y < 0 && source == NestedScrollSource.UserInput) {
            Offset(0f, swipeableState.performDrag(available.y))
        } else {
            Offset.Zero
        }

    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset =
        if (source == NestedScrollSource.UserInput) Offset(0f, swipeableState.performDrag(available.y)) else Offset.Zero

    override suspend fun onPreFling(available: Velocity): Velocity =
        if (available.y < 0 && scrollState.value == 0) {
            swipeableState.performFling(available.y)
            available
        } else {
            Velocity.Zero
        }

    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        swipeableState.performFling(available.y)
        return available
    }
}
