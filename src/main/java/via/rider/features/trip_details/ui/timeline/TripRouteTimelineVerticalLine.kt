/*
 * Draws the vertical connector pieces of a trip timeline with Jetpack Compose: a rounded bar that
 * can show a circle marker, plain and dashed 3dp strips, and a Canvas column of rounded dashes.
 * Each composable fixes only its width, so the caller's modifier must supply the height. The
 * Canvas variant hands its draw scope to drawDashedSegments, which converts the dp sizes to pixels
 * and paints the dashes.
 */
package via.rider.features.trip_details.ui.timeline

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import kotlin.math.min

@Composable
fun RoundedTimelineVerticalLineWithCircle(
    color: Color,
    modifier: Modifier = Modifier,
    width: Dp = 12.dp,
    circleSize: Dp = 6.dp,
    circleColor: Color? = null,
    showCircle: Boolean = true,
    alignment: Alignment = Alignment.BottomCenter,
    roundTop: Boolean = true,
    roundBottom: Boolean = true
) {
    // Falls back to the theme's primary colour when no circle colour is given
    val resolvedCircleColor = circleColor ?: AppTheme.PlexTheme.colors.primary
    // Half the width gives each rounded end a full semicircle, e.g. a 12dp bar gets 6dp corners.
    val cornerRadius = width / 2

    Box(
        modifier = modifier
            .width(width)
            .background(
                color = color,
                shape = RoundedCornerShape(
                    topStart = if (roundTop) cornerRadius else 0.dp,
                    topEnd = if (roundTop) cornerRadius else 0.dp,
                    bottomStart = if (roundBottom) cornerRadius else 0.dp,
                    bottomEnd = if (roundBottom) cornerRadius else 0.dp
                )
            ),
        contentAlignment = alignment
    ) {
        // The circle is a child of the bar's Box, so it is placed by contentAlignment inside the
        // bar's bounds.
        if (showCircle) {
            val circleModifier =
                if (alignment == Alignment.BottomCenter) {
                    // Lifts the circle into the centre of the bottom cap: with the defaults, (12dp
                    // - 6dp) / 2 = 3dp of padding; other alignments place it with no padding.
                    Modifier.padding(bottom = (width - circleSize) / 2)
                } else Modifier

            Box(
                modifier = circleModifier
                    .size(circleSize)
                    .background(resolvedCircleColor, shape = CircleShape)
            )
        }
    }
}

@Composable
fun TimelineVerticalDashedLine(modifier: Modifier, color: Color, gap: Float = 3f) {
    Box(
        modifier = modifier
            .width(3.dp)
            .background(
                color = color,
                shape = DashedBrush(
                    dashWidth = 6.dp,
                    gap = gap,
                )
            )
    )
}

@Composable
fun TimelineVerticalLine(modifier: Modifier, color: Color) {
    Box(
        modifier = modifier
            .width(3.dp)
            .background(color = color)
    )
}

@Composable
fun TripRouteTimelineVerticalDashedLine(
    color: Color,
    modifier: Modifier = Modifier,
    width: Dp = 8.dp,
    cornerRadius: Dp = 14.dp,
    gap: Dp = 8.dp
) {
    Canvas(
        modifier = modifier.width(width)
    ) {
        // The DrawScope is passed in as canvas so the helper can call toPx and read size outside
        // this lambda.
        drawDashedSegments(
            width = width,
            cornerRadius = cornerRadius,
            gap = gap,
            color = color,
            canvas = this
        )
    }
}

// Draws rounded dashes stacked from the top, centred horizontally; the last one is clipped to the height.
private fun drawDashedSegments(
    width: Dp,
    cornerRadius: Dp,
    gap: Dp,
    color: Color,
    canvas: DrawScope
) {
    // The bar width doubles as each dash's length, so every full dash is square before its corners
    // are rounded.
    val segment = with(canvas) { width.toPx() }
    val radius = with(canvas) { cornerRadius.toPx() }
    val spacing = with(canvas) { gap.toPx() }

    var y = 0f
    // A zero-height canvas skips the loop and draws nothing.
    while (y < canvas.size.height) {
        val x = (canvas.size.width - segment) / 2f
        // Clips the last dash to the remaining height: at 50px high with 24px dashes and 24px
        // gaps, dashes start at y = 0 and y = 48, and the second is 2px long.
        val length = min(segment, canvas.size.height - y)

        canvas.drawRoundRect(
            color = color,
            topLeft = Offset(x, y),
            size = Size(segment, length),
            cornerRadius = CornerRadius(radius)
        )
        // Each step moves past one dash and one gap.
        y += segment + spacing
    }
}
