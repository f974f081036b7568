package via.rider.interfaces

/** Handles the back key pressed while a view has focus. */
interface KeyBackListener {
    fun handleBack()
}
