package via.rider.interfaces

import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption

/** The host of the subscription list: told which purchase option the rider picked. */
interface AutoRenewListener {
    fun onPurchaseOptionSelected(option: SubscriptionPurchaseOption, position: Int, isAutoRenew: Boolean)
}
