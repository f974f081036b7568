/*
 * Holds two ways to draw a shadow. The bottomShadow modifier draws a blurred, rounded copy of the
 * element's bounds behind its content, shifted down by offsetY, using an Android framework paint
 * with a blur mask filter. AboveFooterShadow lays a thin gradient strip just above the top edge of
 * its parent Box.
 */
package via.rider.features.common.ui

import android.graphics.BlurMaskFilter
import android.graphics.RectF
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.pelvevan.design_system.DesignTokens

//: Modifier --------------
fun Modifier.bottomShadow(
    shadowColor: Color = Color.Black.copy(alpha = 0.3f),
    cornerRadius: Dp = 0.dp,
    blurRadius: Dp = 1.dp,
    offsetY: Dp = 1.dp
) = drawBehind {

    drawShadow(
        cornerRadius = cornerRadius,
        offsetY = offsetY,
        shadowColor = shadowColor,
        blurRadius = blurRadius,
        scope = this
    )
}

private fun drawShadow(
    cornerRadius: Dp,
    offsetY: Dp,
    shadowColor: Color,
    blurRadius: Dp,
    scope: DrawScope
) {
    // Dp values are turned into pixels with the scope's density, because the native canvas works
    // only in pixels.
    val cornerRadiusPx = with(scope) { cornerRadius.toPx() }
    val offsetYPx = with(scope) { offsetY.toPx() }

    // The rect keeps the element's size and moves down by offsetY. For a 100×40 px element with
    // offsetY 1.dp at density 2, the rect is (0, 2, 100, 42).
    val rectF = RectF(
        0f,
        offsetYPx,
        scope.size.width,
        scope.size.height + offsetYPx
    )

    // A framework paint is built on every draw pass, because the blur mask filter is set through
    // the Android Paint API.
    val paint = Paint().asFrameworkPaint().apply {
        isAntiAlias = true
        color = shadowColor.toArgb()
        maskFilter = BlurMaskFilter(with(scope) { blurRadius.toPx() }, BlurMaskFilter.Blur.NORMAL)
    }

    scope.drawContext.canvas.nativeCanvas.drawRoundRect(
        rectF,
        cornerRadiusPx,
        cornerRadiusPx,
        paint
    )
}
//: Shadow Color -----------

@Composable
fun BoxScope.AboveFooterShadow() {
    // The 20.dp strip is moved up by its own height, so it sits just outside the parent's top
    // edge. Its gradient runs from transparent at the top to 6% shadow color at the bottom, and
    // zIndex 1 draws it over its siblings.
    Box(
        modifier = Modifier.align(Alignment.TopCenter)
            .fillMaxWidth()
            .height(20.dp)
            .offset(y = (-20).dp)
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color.Transparent,
                        DesignTokens.shadowColor.copy(alpha = 0.06f)
                    )
                )
            )
            .zIndex(1f)
    )
}
