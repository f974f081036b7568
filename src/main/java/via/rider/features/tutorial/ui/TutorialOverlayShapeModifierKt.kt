/*
 * Publishes a composable's window bounds as a rounded tutorial shape into a shared state flow. The
 * public modifier adds a global-position listener only when the flag is set and a state is given.
 * After each layout the listener reads the window bounds and replaces the flow's value.
 */
package via.rider.features.tutorial.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toAndroidRect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import com.pelvevan.design_system.extension.conditional
import kotlinx.coroutines.flow.MutableStateFlow
import via.rider.features.tutorial.model.TutorialCornerRadius
import via.rider.features.tutorial.model.TutorialPoint
import via.rider.features.tutorial.model.TutorialShape
import via.rider.features.tutorial.model.TutorialSize

/**
 * The same corner radius is used for both x and y, so the corners are circular.
 */
fun Modifier.tutorialOverlayShape(
    shouldApplyModifier: Boolean,
    tutorialOverlayShapeState: MutableStateFlow<TutorialShape?>?,
    cornerRadiusPX: Float
): Modifier = this.conditional(shouldApplyModifier && tutorialOverlayShapeState != null) {
    onGloballyPositionedOverlay(tutorialOverlayShapeState, cornerRadiusPX, this)
}

private fun onGloballyPositionedOverlay(
    state: MutableStateFlow<TutorialShape?>?,
    cornerRadius: Float,
    modifier: Modifier
) =
    modifier.onGloballyPositioned { coordinates ->
        updateOverlayBounds(
            state,
            cornerRadius,
            coordinates
        )
    }

private fun updateOverlayBounds(
    state: MutableStateFlow<TutorialShape?>?,
    cornerRadius: Float,
    layoutCoordinates: LayoutCoordinates,
) {
    // The non-null assertion relies on the guard in tutorialOverlayShape, which requires a
    // non-null state before this listener is attached.
    publishOverlayBounds(
        state!!,
        layoutCoordinates,
        cornerRadius
    )
}

private fun publishOverlayBounds(
    state: MutableStateFlow<TutorialShape?>,
    newLayoutCoordinates: LayoutCoordinates,
    cornerRadius: Float,
) {
    val rect = newLayoutCoordinates.boundsInWindow()
    // Converting to an Android Rect gives integer pixel edges, and width and height come from
    // those edges rather than from the original float bounds.
    state.value = TutorialShape.Rounded(
        TutorialPoint(rect.toAndroidRect().left, rect.toAndroidRect().top),
        TutorialSize(rect.toAndroidRect().width(), rect.toAndroidRect().height()),
        TutorialCornerRadius(cornerRadius, cornerRadius)
    )
}
