package via.rider.interfaces

/** Told when a view's size changed. */
fun interface SizeChangeListener {
    fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int)
}
