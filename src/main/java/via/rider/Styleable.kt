/*
 * Re-exports three attribute arrays from the imported R class as Java static fields in via.rider.
 */
package via.rider

import hinwech.neumunster.R

object Styleable {
    @JvmField val MaxHeightNestedScrollView: IntArray = R.styleable.MaxHeightNestedScrollView
    @JvmField val KioskLogoutButton: IntArray = R.styleable.KioskLogoutButton
    @JvmField val PaymentMethodItem: IntArray = R.styleable.PaymentMethodItem
}
