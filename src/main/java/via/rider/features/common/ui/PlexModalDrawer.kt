/*
 * Shows a bottom-anchored drawer over a full-screen scrim at 25% alpha and blocks touches that
 * land on the scrim above the drawer. The drawer Surface records its layout coordinates, and the
 * scrim's touch filter reads them to compare each touch's y with the drawer's top edge in the
 * window. The optional top content, the main content and the optional bottom content stack in that
 * order inside the drawer.
 */
package via.rider.features.common.ui

import android.view.MotionEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.PlexShapeTokens

// PlexModalDrawer --------------------

@Composable
fun PlexModalDrawer(
    modifier: Modifier = Modifier,
    bottomContent: (@Composable () -> Unit)? = null,
    topContent: (@Composable () -> Unit)? = null,
    drawerContent: @Composable ColumnScope.() -> Unit,
    backgroundColor: Color = PlexTheme.colors.surface,
    shape: RoundedCornerShape = RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp),
) {

    // This is a plain local shared by the positioning callback and the touch filter, not a
    // remembered state. It starts as null on every recomposition, and until the drawer is laid out
    // again every touch passes through.
    var drawerCoordinates: LayoutCoordinates? = null

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PlexTheme.colors.scrim.copy(alpha = 0.25f))
            .pointerInteropFilter { event: MotionEvent ->
                isTouchOutsideDrawer(drawerCoordinates, event)
            },
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Surface(
            modifier = modifier
                .fillMaxWidth()
                .onGloballyPositioned {
                    // Runs after each layout, so the touch filter always sees the drawer's latest
                    // window position.
                    drawerCoordinates = it
                },
            shape = shape,
            color = backgroundColor,
            contentColor = Color.Unspecified,
            border = null,
            elevation = PlexShapeTokens.elevation
        ) {
            DrawerContent(topContent, drawerContent, bottomContent)
        }
    }
}

// Consumes touches that land above the top edge of the drawer
private fun isTouchOutsideDrawer(
    coordinates: LayoutCoordinates?,
    event: MotionEvent
): Boolean {
    // Returning false leaves the event unconsumed, so the children still get it.
    return if (coordinates.isNullOrNotAttached()) {
        false // no diff, keep the default clickable stuff intact
    } else {
        // Consumes any touch at or above the drawer's top edge. For a drawer top at y=1200, a
        // touch at y=800 or at y=1200 returns true and is consumed, while a touch at y=1500
        // returns false and reaches the drawer.
        !(event.y > (coordinates?.positionInWindow()?.y ?: 0f))
    }
}

@Composable
private fun DrawerContent(
    topContent: (@Composable () -> Unit)?,
    drawerContent: @Composable ColumnScope.() -> Unit,
    bottomContent: (@Composable () -> Unit)?
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only non-null slots are invoked, so a missing top or bottom slot takes up no space.
        topContent?.invoke()
        drawerContent()
        bottomContent?.invoke()
    }
}

private fun LayoutCoordinates?.isNullOrNotAttached(): Boolean {
    return this == null || !this.isAttached
}
