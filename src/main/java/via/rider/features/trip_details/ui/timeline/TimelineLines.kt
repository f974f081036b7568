/*
 * Holds the timeline's line drawing and the driver call button. DashedBrush turns a dash length
 * and a gap into a shape made of stacked rectangles. The three line composables only pass their
 * color and modifier on to the timeline line composables.
 */
package via.rider.features.trip_details.ui.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import hinwech.neumunster.R

/**
 * A vertical dash pattern as a shape: dashes [dashWidth] tall, [gap] pixels (scaled by density)
 * apart, from the top down; the last dash is cut at the bottom.
 */
data class DashedBrush(val dashWidth: Dp, val gap: Float) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        // The dash is a Dp and goes through density, while the gap is a plain float multiplied by
        // the density factor; for example, gap 4 at density 2.5 gives 10 px.
        val dash = with(density) { dashWidth.toPx() }
        val space = gap * density.density
        val path = Path()
        var y = 0f
        // The positive-dash check keeps a zero dash and zero gap from looping forever. For
        // example, height 30 with an 8 px dash and a 4 px gap adds rectangles at 0, 12 and 24, and
        // the last is cut to 6 px.
        while (dash > 0f && y < size.height) {
            path.addRect(Rect(0f, y, size.width, minOf(y + dash, size.height)))
            y += dash + space
        }
        // A generic outline keeps the separate rectangles as one path; a zero height leaves the
        // path empty, so nothing is drawn.
        return Outline.Generic(path)
    }
}

@Composable
fun DashedVerticalLine(color: Color, modifier: Modifier = Modifier) {
    TimelineVerticalDashedLine(modifier = modifier, color = color)
}

@Composable
fun VerticalLine(modifier: Modifier = Modifier, color: Color) {
    TimelineVerticalLine(modifier = modifier, color = color)
}

@Composable
fun TripRouteTimelineVerticalLine(color: Color, modifier: Modifier = Modifier) {
    TimelineVerticalLine(modifier = modifier, color = color)
}

/**
 * The round call button of the driver details.
 */
@Composable
fun CallDriverButton(onClick: () -> Unit) {
    // The circle background comes after the size, so it fills exactly the 40 dp button.
    androidx.compose.material.IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(40.dp)
            .background(AppTheme.colors.primary, CircleShape),
    ) {
        // The content description reads the wait-for-ride call string, so screen readers announce
        // the call action.
        Icon(
            painter = painterResource(R.drawable.ic_call),
            contentDescription = androidx.compose.ui.res.stringResource(R.string.talkback_wait_for_ride_call),
            tint = AppTheme.colors.onPrimary,
        )
    }
}
