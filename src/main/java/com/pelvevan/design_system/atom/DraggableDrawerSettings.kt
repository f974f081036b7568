/*
 * Immutable settings for a draggable drawer; only the extra visible height has no default.
 */
package com.pelvevan.design_system.atom

import androidx.compose.ui.unit.Dp

data class DraggableDrawerSettings(
    val additionalVisibilityHeight: Dp,
    val startWithCollapsedState: Boolean = false,
    val expandableConfiguration: List<ExpandedType> = DraggableDrawerDefaults.defaultExpandableConfiguration(),
    val onTap: (() -> Unit)? = null,
    val draggableSignConfig: DraggableSignConfig? = null
)
