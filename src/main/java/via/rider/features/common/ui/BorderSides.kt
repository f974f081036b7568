package via.rider.features.common.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

/** Which edges of a list cell get a border line. */
data class BorderSides(
    val top: Boolean,
    val bottom: Boolean,
    val start: Boolean = true,
    val end: Boolean = true,
) {
    companion object {
        @JvmStatic
        fun allSides() = BorderSides(top = true, bottom = true)

        /** The first cell of a list: open at the bottom. */
        @JvmStatic
        fun topSides() = BorderSides(top = true, bottom = false)

        /** The last cell of a list: open at the top. */
        @JvmStatic
        fun bottomSides() = BorderSides(top = false, bottom = true)
    }
}

/**
 * Draws a border of [width] on the [enabledSides] over the content. Corners where two enabled sides
 * meet are rounded with [shape] as radius; open sides leave their corners square.
 */
fun Modifier.applyBorder(width: Dp, color: Color, shape: Dp, enabledSides: BorderSides): Modifier =
    drawWithContent {
        drawContent()
        val stroke = width.toPx()
        if (stroke <= 0f) return@drawWithContent
        val half = stroke / 2
        val w = size.width - half
        val h = size.height - half
        val radius = shape.toPx()
        if (enabledSides == BorderSides.allSides()) {
            drawRoundRect(color, Offset(half, half), Size(w - half, h - half), CornerRadius(radius), style = Stroke(stroke))
            return@drawWithContent
        }
        val topR = if (enabledSides.top) radius else 0f
        val bottomR = if (enabledSides.bottom) radius else 0f
        val path = Path()
        if (enabledSides.start) {
            path.moveTo(half, if (enabledSides.top) half + topR else 0f)
            path.lineTo(half, if (enabledSides.bottom) h - bottomR else size.height)
        }
        if (enabledSides.bottom) {
            path.moveTo(half, h - bottomR)
            path.quadraticTo(half, h, half + bottomR, h)
            path.lineTo(w - bottomR, h)
            path.quadraticTo(w, h, w, h - bottomR)
        }
        if (enabledSides.end) {
            path.moveTo(w, if (enabledSides.top) half + topR else 0f)
            path.lineTo(w, if (enabledSides.bottom) h - bottomR else size.height)
        }
        if (enabledSides.top) {
            path.moveTo(half, half + topR)
            path.quadraticTo(half, half, half + topR, half)
            path.lineTo(w - topR, half)
            path.quadraticTo(w, half, w, half + topR)
        }
        drawPath(path, color, style = Stroke(stroke))
    }

/** The soft bottom shadow under the last cell of a bordered list, in the border colour. */
fun Modifier.applyShadow(color: Color, cornerRadius: Dp): Modifier =
    bottomShadow(shadowColor = color, cornerRadius = cornerRadius)
