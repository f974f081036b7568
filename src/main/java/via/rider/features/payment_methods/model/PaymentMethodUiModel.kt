package via.rider.features.payment_methods.model

import com.pelvevan.design_system.atom.IconSource

/**
 * PaymentMethodUiModel contains an icon and a label to be displayed in the UI.
 */
data class PaymentMethodUiModel(
  val typeIcon: IconSource<*>? = null,
  val label: String?,
  val proposalPaymentChipIconModel: ChipIconModel = ChipIconModel()
) {
  /**
   * Two icon sizes. Nothing in this data class picks one, so callers choose.
   */
  enum class PaymentMethodIconSize {
    Large,
    Small
  }
}
