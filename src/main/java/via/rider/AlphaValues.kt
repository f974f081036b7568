package via.rider

/** Marker alpha (and z-index) bounds; boxed, as Java callers unbox them with floatValue(). */
object AlphaValues {
    @JvmField val OPAQUE: Float? = 1f
    @JvmField val TRANSPARENT: Float? = 0f
}
