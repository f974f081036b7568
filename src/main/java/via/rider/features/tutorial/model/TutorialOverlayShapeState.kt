package via.rider.features.tutorial.model

/** What the overlay of a step shows: the highlighted areas and the one its tooltip points at. */
sealed class TutorialOverlayShapeState {
    data class ShapeList(val shapeList: List<TutorialShape?>, val tooltipShape: TutorialShape?) : TutorialOverlayShapeState()
}
