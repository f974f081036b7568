package via.rider.interfaces

/** The host of the active subscription: told when the rider toggled auto-renew. */
interface PurchaseListener {
    fun onAutoRenewToggled()
}
