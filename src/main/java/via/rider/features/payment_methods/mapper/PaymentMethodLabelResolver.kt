package via.rider.features.payment_methods.mapper

import android.content.res.Resources
import via.rider.frontend.entity.creditcard.ViewableCardDetails
import via.rider.frontend.entity.payment.PaymentMethodDetails

/**
 * Resolves the user-facing label for a payment method.
 */
class PaymentMethodLabelResolver(private val lokaliseResources: Resources) {

    /**
     * An empty name counts as missing and falls back to the type label.
     */
    private fun PaymentMethodDetails.getDisplayName(): String? =
        name?.takeIf { it.isNotEmpty() } ?: getPaymentMethodLabel()

    private fun ViewableCardDetails.getCardSummary(): String? {
        val lastFour = lastFourDigits?.takeIf { it.isNotEmpty() }
        val cardNickname = getShortCardName()

        val isWalletTokenizedCard = isWalletAcquisition(acquisitionSource)
        return when {
            // Wallet cards join the brand short name and the last four with a space, for example
            // "Visa 4242"; if one part is missing, the other is shown alone.
            isWalletTokenizedCard && (cardNickname != null || lastFour != null) ->
                listOfNotNull(cardNickname, lastFour)
                    .joinToString(" ")

            // Non-wallet cards show only the last four digits; the brand name is not used.
            lastFour != null -> lastFour.trim()
            else -> null
        }
    }

    /**
     * Returns the short name of the card's type, or null if the type is unknown or its name is empty.
     */
    private fun ViewableCardDetails.getShortCardName(): String? {
        return creditCardType?.let {
            // An empty translation counts as no short name.
            lokaliseResources.getString(it.shortCardNameId).takeIf { name -> name.isNotEmpty() }
        }
    }

    private fun isWalletAcquisition(acquisitionSource: String?): Boolean {
        return acquisitionSource != null &&
                ("GOOGLE_PAY".equals(acquisitionSource, ignoreCase = true) ||
                        "APPLE_PAY".equals(acquisitionSource, ignoreCase = true))
    }

    /**
     *  Returns the display name of the payment method type, or null if it has none.
     */
    private fun PaymentMethodDetails.getPaymentMethodLabel(): String? {
        val resourceId = paymentMethod?.paymentMethodName ?: 0
        // Zero means no string resource; passing it to getString would throw.
        return if (resourceId != 0) {
            lokaliseResources.getString(resourceId).takeIf { it.isNotEmpty() }
        } else null
    }

    /**
     * Resolves the user-facing payment method label.
     *
     * Returns the card summary if available, otherwise the display name of the payment method.
     */
    fun getLabel(paymentMethodDetails: PaymentMethodDetails): String? {
        // A card summary always wins; the name or type label is used only when there is no
        // summary.
        val cardSummary = paymentMethodDetails.viewableCardDetails?.getCardSummary()
        return cardSummary ?: paymentMethodDetails.getDisplayName()
    }
}
