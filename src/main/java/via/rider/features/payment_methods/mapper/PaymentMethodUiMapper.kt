package via.rider.features.payment_methods.mapper

import via.rider.features.payment_methods.model.PaymentMethodUiModel
import via.rider.frontend.entity.payment.PaymentMethodDetails

/** Builds what a payment chip shows for a payment method: its icon, label and chip badge. */
data class PaymentMethodUiMapper(
    val paymentMethodIconMapper: PaymentMethodIconMapper,
    val paymentMethodLabelResolver: PaymentMethodLabelResolver,
) {
    fun map(
        paymentMethodDetails: PaymentMethodDetails,
        size: PaymentMethodUiModel.PaymentMethodIconSize = PaymentMethodUiModel.PaymentMethodIconSize.Small,
    ): PaymentMethodUiModel {
        val iconData = paymentMethodIconMapper.getPaymentMethodIconData(paymentMethodDetails, size)
        return PaymentMethodUiModel(
            typeIcon = iconData.icon,
            label = paymentMethodLabelResolver.getLabel(paymentMethodDetails),
            proposalPaymentChipIconModel = iconData.chipIconModel,
        )
    }
}
