package via.rider.features.tutorial.model

/** An area of the screen the tutorial cuts out of its dimmed overlay. */
sealed class TutorialShape {
    abstract val topLeft: TutorialPoint
    abstract val size: TutorialSize

    val width: Float get() = size.width
    val bottom: Float get() = topLeft.y + size.height

    data class Rectangle(override val topLeft: TutorialPoint, override val size: TutorialSize) : TutorialShape()

    data class Rounded(
        override val topLeft: TutorialPoint,
        override val size: TutorialSize,
        val cornerRadius: TutorialCornerRadius,
    ) : TutorialShape()
}
