package via.rider.features.tutorial.model

import kotlinx.coroutines.flow.StateFlow

/** One screen of a tutorial: its texts, the areas it highlights and where its tooltip sits. */
data class TutorialStep(
    val id: TutorialId,
    val title: String,
    val message: String,
    val shapeState: StateFlow<TutorialOverlayShapeState?>,
    val tooltipPosition: TooltipPosition,
)
