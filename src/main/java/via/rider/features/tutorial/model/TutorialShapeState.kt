package via.rider.features.tutorial.model

/**
 * Represents the UI state of tutorial shape overlays.
 *
 * This sealed class defines the possible states for rendering tutorial highlights:
 * - ShapeList: multiple shapes with optional tooltip region
 */
sealed class TutorialShapeState {
    /**
     * Represents a list of shapes for the tutorial overlay.
     *
     * @property shapeList List of shapes.
     * @property tooltipListShapePositionState Optional shape region used for tooltip placement.
     */
    data class ShapeList(
        val shapeList: List<TutorialShape>,
        val tooltipListShapePositionState: TutorialShape?
    ) : TutorialShapeState()
}
