package via.rider.interfaces

/** Payment actions the remote tickets content can ask for. */
interface ActionListener {
    fun onPaymentMethodsClicked()
    fun getDefaultPaymentMethod()
}
