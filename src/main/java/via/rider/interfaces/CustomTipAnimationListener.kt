package via.rider.interfaces

/** Told when the custom tip input has opened or closed. */
interface CustomTipAnimationListener {
    fun onCustomTipOpened()

    fun onCustomTipClosed()
}
