/*
 * Renders a rounded chip that shows a pickup label and a destination label, each beside its icon.
 * The left column stacks an up-arrow icon, a dotted vertical connector drawn on a Canvas and a
 * destination icon. The right column stacks the two texts with a divider between them. Spacing,
 * colours and text style all come from AppTheme, and one colour value is shared by the icon tints
 * and the text.
 */
package via.rider.features.im_late.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.atom.PlexDivider
import com.pelvevan.design_system.atom.PlexRoundBox
import com.pelvevan.design_system.AppTheme
import hinwech.neumunster.R

// Vertical dotted connector drawn between the pickup and destination icons.
@Composable
fun LineDashed() {
    // Dashes are 1px on and 25px off. With the round 7px stroke below, each 1px dash shows as a
    // dot. A phase of 1 skips the first on-pixel, so the line starts in a gap.
    val pathEffect = PathEffect.dashPathEffect(
        floatArrayOf(1f, 25f),
        phase = 1f
    )
    // The colour is read before the Canvas, so the draw lambda only uses a plain captured value.
    val color = AppTheme.colors.dashedLine

    // No width is given, so the canvas is zero wide and the enclosing column centres it
    // horizontally under the icons.
    Canvas(
        modifier = Modifier
            .padding(
                vertical = AppTheme.spacing.lineVertical,
                horizontal = 0.dp,
            )
            .height(36.dp)
    ) {
        // The line runs at x=0 for the canvas's full 36dp height, and its stroke extends 3.5px on
        // each side of that x.
        drawLine(
            color = color,
            start = Offset(0f, 0f),
            end = Offset(0f, size.height),
            strokeWidth = 7.0f,
            cap = StrokeCap.Round,
            pathEffect = pathEffect
        )
    }
}


/**
 * The caller's modifier is applied to the inner Row, not to the PlexRoundBox.
 */
@Composable
fun PickupDestinationChip(
    modifier: Modifier = Modifier,
    pickup: String,
    destination: String,
) {
    PlexRoundBox {
        Row(
            modifier = modifier.padding(horizontal = AppTheme.spacing.chipHorizontal, vertical = AppTheme.spacing.chipVertical),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_full_arrow_up),
                    contentDescription = null,
                    tint = AppTheme.colors.chipContent,
                )

                LineDashed()

                Icon(
                    painter = painterResource(id = R.drawable.ic_destination),
                    contentDescription = null,
                    tint = AppTheme.colors.chipContent,
                )

            }

            Column(
                modifier = Modifier.padding(horizontal = AppTheme.spacing.chipHorizontal),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = pickup,
                    style = AppTheme.typography.chipText.copy(color = AppTheme.colors.chipContent),
                    modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp)
                )

                // The vertical padding reuses chipVertical to space the pickup text from the
                // destination text.
                PlexDivider(modifier = Modifier.padding(vertical = AppTheme.spacing.chipVertical))

                Text(
                    text = destination,
                    style = AppTheme.typography.chipText.copy(color = AppTheme.colors.chipContent),
                    modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp)
                )
            }
        }
    }
}
