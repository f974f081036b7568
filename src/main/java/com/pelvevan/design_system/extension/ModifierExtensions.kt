package com.pelvevan.design_system.extension

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp

/** Adds the modifier built by [block] (on a fresh Modifier) only when [condition] holds. */
inline fun Modifier.conditional(condition: Boolean, block: Modifier.() -> Modifier): Modifier =
    if (condition) then(Modifier.block()) else this

/** A row that can be scrolled is kept at least 48dp tall, so it can be swiped like a button is tapped. */
fun Modifier.ensureMinimumTouchTarget(scrollState: ScrollState): Modifier =
    heightIn(min = if (scrollState.maxValue > 0) 48.dp else 0.dp)

/** Fades out the start/end edge while there is more content to scroll to on that side. */
fun Modifier.horizontalFadingEdge(scrollState: ScrollState, length: androidx.compose.ui.unit.Dp = 24.dp): Modifier =
    graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            drawContent()
            val edge = length.toPx().coerceAtMost(size.width / 2)
            if (scrollState.value > 0) {
                drawRect(
                    Brush.horizontalGradient(listOf(Color.Transparent, Color.Black), startX = 0f, endX = edge),
                    size = Size(edge, size.height),
                    blendMode = BlendMode.DstIn
                )
            }
            if (scrollState.value < scrollState.maxValue) {
                drawRect(
                    Brush.horizontalGradient(listOf(Color.Black, Color.Transparent), startX = size.width - edge, endX = size.width),
                    topLeft = Offset(size.width - edge, 0f),
                    size = Size(edge, size.height),
                    blendMode = BlendMode.DstIn
                )
            }
        }
