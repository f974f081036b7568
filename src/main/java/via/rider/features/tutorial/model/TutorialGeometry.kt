package via.rider.features.tutorial.model

/** A point on screen, in window pixels. */
data class TutorialPoint(val x: Float, val y: Float) {
    constructor(x: Int, y: Int) : this(x.toFloat(), y.toFloat())
}

/** A size on screen, in pixels. */
data class TutorialSize(val width: Float, val height: Float) {
    constructor(width: Int, height: Int) : this(width.toFloat(), height.toFloat())
}

/** The corner radii of a highlighted area, in pixels. */
data class TutorialCornerRadius(val x: Float, val y: Float)
