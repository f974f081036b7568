package via.rider.features.payment_methods.mapper

import com.pelvevan.design_system.atom.IconSource
import via.rider.features.payment_methods.model.ChipIconModel

/**
 * Icon and chip badge model of a payment method.
 */
data class PaymentMethodIconData(
    val icon: IconSource<*>,
    val chipIconModel: ChipIconModel
)
