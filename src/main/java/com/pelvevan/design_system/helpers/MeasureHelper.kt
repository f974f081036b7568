/*
 * Measures composables off screen and hands their pixel sizes to content composed in the same
 * layout pass, all through one SubcomposeLayout. Slots are subcomposed and measured but never
 * placed, so they never draw; only the content is placed. The other entry points only rename the
 * parameters, and MeasureHelper.Measure turns the sizes into a callback.
 */
package com.pelvevan.design_system.helpers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.IntSize

private object ContentSlot

/**
 * Measures each slot (without drawing it) and then composes [content] with the measured sizes in
 * pixels, keyed like [slots]. An empty slot measures as zero.
 */
@Composable
fun MeasureSlots(
    slots: Map<String, @Composable () -> Unit>,
    modifier: Modifier = Modifier,
    content: @Composable (Map<String, IntSize>) -> Unit
) {
    SubcomposeLayout(modifier) { constraints ->
        val loose = constraints.copy(minWidth = 0, minHeight = 0)
        // Loose constraints let each slot report its natural size and keep only the caller's
        // maximums.
        val sizes = slots.mapValues { (key, slot) ->
            val placeables = subcompose(key, slot).map { it.measure(loose) }
            // Several nodes in one slot stack vertically: nodes of 40x10 and 30x20 give 40x30.
            IntSize(placeables.maxOfOrNull { it.width } ?: 0, placeables.sumOf { it.height })
        }
        // Content is composed only after the sizes exist, and it is measured under the caller's
        // own constraints.
        val placeables = subcompose(ContentSlot) { content(sizes) }.map { it.measure(constraints) }
        val width = (placeables.maxOfOrNull { it.width } ?: 0).coerceAtLeast(constraints.minWidth)
        val height = (placeables.maxOfOrNull { it.height } ?: 0).coerceAtLeast(constraints.minHeight)
        // Content children are all placed at the top-left, one over the other.
        layout(width, height) { placeables.forEach { it.place(0, 0) } }
    }
}

@Composable
fun MeasureHelper(
    viewsToMeasure: Map<String, @Composable () -> Unit>,
    content: @Composable (Map<String, IntSize>) -> Unit
) = MeasureSlots(viewsToMeasure, content = content)

@Composable
fun MeasureContents(
    modifier: Modifier = Modifier,
    content: Map<String, @Composable () -> Unit>,
    measured: @Composable (Map<String, IntSize>) -> Unit
) = MeasureSlots(content, modifier, measured)

@Composable
fun MeasureComposables(
    sizes: Map<String, @Composable () -> Unit>,
    content: @Composable (Map<String, IntSize>) -> Unit
) = MeasureSlots(sizes, content = content)

/**
 * Its content is only a SideEffect, so it lays out as nothing visible, and onMeasured may run on
 * every pass that measures.
 */
object MeasureHelper {
    /** Measures the slots and reports their sizes after each composition that measured them. */
    @Composable
    fun Measure(
        modifier: Modifier = Modifier,
        slots: Map<String, @Composable () -> Unit>,
        onMeasured: (Map<String, IntSize>) -> Unit
    ) = MeasureSlots(slots, modifier) { sizes -> SideEffect { onMeasured(sizes) } }
}
