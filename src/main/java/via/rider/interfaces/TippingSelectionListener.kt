package via.rider.interfaces

import via.rider.frontend.entity.ride.TippingObject

/** Told which tip the rider picked (an option position or a custom amount) and when the tip options expand or collapse. */
interface TippingSelectionListener {
    fun onTippingOptionSelected(selectedIndex: Int?, customCurrencyTipping: Int?, tippingObject: TippingObject?)

    fun onExpandChanged(isExpanded: Boolean)

    fun onTipSelected(selectedIndex: Int?, customCurrencyTipping: Int?, tippingObject: TippingObject?) =
        onTippingOptionSelected(selectedIndex, customCurrencyTipping, tippingObject)
}
