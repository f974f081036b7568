/*
 * Carries the screen from which the payment method click came.
 */
package via.rider.eventbus.event

import via.rider.analytics.enums.AccessFromScreenEnum

data class PaymentMethodClickEvent(val accessFromScreen: AccessFromScreenEnum)
