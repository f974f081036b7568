package via.rider.interfaces

/** The host of the support action button: shows or hides it, and hears when the help center opened. */
interface SupportActionPresenterCallbacks {
    fun setVisible(visible: Boolean)

    fun onHelpCenterLaunched()
}
