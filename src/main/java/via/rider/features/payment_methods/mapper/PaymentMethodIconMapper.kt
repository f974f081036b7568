package via.rider.features.payment_methods.mapper

import android.net.Uri
import androidx.annotation.DrawableRes
import com.pelvevan.design_system.atom.IconSource
import hinwech.neumunster.R
import via.rider.features.payment_methods.model.ChipIconModel
import via.rider.features.payment_methods.model.PaymentMethodUiModel
import via.rider.frontend.entity.card.CreditCardType
import via.rider.frontend.entity.creditcard.ViewableCardDetails
import via.rider.frontend.entity.payment.PaymentMethodDetails
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.payment.PaymentProviderType

/**
 * Holds no state, so one instance can serve any number of callers.
 */
class PaymentMethodIconMapper {

    /** Builds the chip model, using the Google Pay variant when requested. */
    private fun buildChipIconModel(isGooglePay: Boolean): ChipIconModel {
        // The defaults hold both the Google Pay and the generic chip variants.
        val default = ChipIconModel.defaults

        return if (isGooglePay) {
            ChipIconModel(
                chipIcon = default.googlePayIcon(),
                chipIconContentDescriptionId = default.googlePayLabel()
            )
        } else {
            ChipIconModel(
                chipIcon = default.defaultIcon(),
                chipIconContentDescriptionId = default.defaultLabel()
            )
        }
    }

    /** Returns the icon resource for a payment method with card details. */
    @DrawableRes
    private fun getCardIconRes(viewableCardDetails: ViewableCardDetails): Int {
        // Falls back to a generic credit card icon
        return when {
            // Order decides the icon: corporate and commuter flags beat the wallet source, which
            // beats the card brand. A corporate card added through Google Pay shows the corporate
            // icon.
            viewableCardDetails.isCorporateOnly -> R.drawable.ic_credit_corporate_24
            viewableCardDetails.isCommuterBenefit -> R.drawable.ic_credit_cb_24
            // Case-insensitive, so "google_pay" also matches.
            viewableCardDetails.acquisitionSource?.equals("GOOGLE_PAY", ignoreCase = true) == true -> R.drawable.ic_google_pay_24
            viewableCardDetails.acquisitionSource?.equals("APPLE_PAY", ignoreCase = true) == true -> R.drawable.ic_apple_pay_24
            else -> when (viewableCardDetails.creditCardType) {
                CreditCardType.ELO -> R.drawable.ic_elo_logo
                CreditCardType.AMEX -> R.drawable.ic_amex_logo
                CreditCardType.MASTER_CARD -> R.drawable.ic_mastercard_logo
                CreditCardType.VISA -> R.drawable.ic_visa_logo
                CreditCardType.DISCOVER -> R.drawable.ic_discover_logo
                CreditCardType.JCB -> R.drawable.ic_jcb_logo
                else -> R.drawable.ic_credit_card_24
            }
        }
    }

    /** Returns the icon resource for a payment method by its type. */
    @DrawableRes
    private fun getPaymentMethodIconRes(
        paymentMethodType: PaymentMethodType,
        paymentProviderType: PaymentProviderType?,
        viewableCardDetails: ViewableCardDetails?
    ): Int {
        // No else branch, so a new PaymentMethodType will not compile until it is mapped here.
        return when (paymentMethodType) {
            // Any provider other than GENERIC_WALLET, including null, gets the opal connect icon.
            PaymentMethodType.WALLET -> when (paymentProviderType) {
                PaymentProviderType.GENERIC_WALLET -> R.drawable.ic_generic_wallet_24
                else -> R.drawable.ic_opal_connect_24
            }

            PaymentMethodType.CREDIT_CARD -> {
                // uppercase() makes the match case-insensitive; null details or a null source give
                // the generic card icon.
                when(viewableCardDetails?.acquisitionSource?.uppercase()){
                    "GOOGLE_PAY" -> R.drawable.ic_google_pay_24
                    "APPLE_PAY" -> R.drawable.ic_apple_pay_24
                    else -> R.drawable.ic_credit_card_24
                }
            }
            PaymentMethodType.VAULTED_CREDIT_CARD -> R.drawable.ic_credit_card_24
            PaymentMethodType.NRCC -> R.drawable.ic_debit_card_24

            PaymentMethodType.PAYPAL -> R.drawable.ic_paypal_24
            PaymentMethodType.VENMO -> R.drawable.ic_venmo_24
            PaymentMethodType.GOOGLE_PAY -> R.drawable.ic_google_pay_24
            PaymentMethodType.APPLE_PAY -> R.drawable.ic_apple_pay_24
            PaymentMethodType.SEPA -> R.drawable.ic_sepa_24
            PaymentMethodType.VOUCHER -> R.drawable.ic_voucher_24
            PaymentMethodType.GENERIC_PAYMENT_METHOD -> R.drawable.ic_generic_payment_method_24
            PaymentMethodType.CASH -> R.drawable.ic_cash_24

            PaymentMethodType.OPAL_PAY -> R.drawable.ic_opal_pay_24
        }
    }

    /**
     * Checks the type and acquisition source of the payment (if available) to see if it is Google Pay.
     */
    private fun isGooglePayMethod(
        paymentMethodType: PaymentMethodType?,
        acquisitionSource: String?
    ): Boolean {
        // Either signal is enough: the GOOGLE_PAY type, or a card acquired through GOOGLE_PAY in
        // any letter case.
        return paymentMethodType == PaymentMethodType.GOOGLE_PAY ||
                acquisitionSource?.equals("GOOGLE_PAY", ignoreCase = true) == true
    }

    /**
     * Entry point to map payment method to icon
     *
     * For dynamic images, we use an icon URL when available.
     * If no icon URL exists, we fall back to static icons that include wallet badges.
     * If no icon and no payment method exists, the fallback icon is a credit card.
     *
     * @param paymentMethodDetails  Payment details.
     * @param size The size that is expected to be used for the generated [PaymentMethodUiModel].
     * Depending on the size the matching icon url will be used for the UI model generation.
     */
    fun getPaymentMethodIconData(
        paymentMethodDetails: PaymentMethodDetails,
        size: PaymentMethodUiModel.PaymentMethodIconSize
    ): PaymentMethodIconData {
        // Picks the URL for the requested size. An empty string counts as absent, so static icons
        // are used instead.
        val urlIcon = when (size) {
            PaymentMethodUiModel.PaymentMethodIconSize.Large -> paymentMethodDetails.largeIconUrl
            PaymentMethodUiModel.PaymentMethodIconSize.Small -> paymentMethodDetails.smallIconUrl
        }?.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) }

        // A remote icon takes priority over every static mapping; the chip still reflects Google
        // Pay from the type or the acquisition source.
        if (urlIcon != null) {
            val isGooglePay = isGooglePayMethod(
                paymentMethodType = paymentMethodDetails.paymentMethod,
                acquisitionSource = paymentMethodDetails.viewableCardDetails?.acquisitionSource
            )
            return PaymentMethodIconData(
                icon = IconSource.TextIcon(urlIcon),
                chipIconModel = buildChipIconModel(isGooglePay = isGooglePay)
            )
        } else if (paymentMethodDetails.paymentMethod == null) {
            // Without a type there is nothing to map, so this returns a plain default chip rather
            // than the defaults-based one.
            return PaymentMethodIconData(
                icon = IconSource.IconData(R.drawable.ic_credit_card_24),
                chipIconModel = ChipIconModel()
            )
        }

        val viewableCardDetails = paymentMethodDetails.viewableCardDetails
        val staticIcon = when {
            // The generic flag is checked first and overrides both card details and type.
            paymentMethodDetails.isGenericPaymentMethod -> R.drawable.ic_generic_payment_method_24
            // Any card details go through brand mapping, whatever paymentMethod says.
            viewableCardDetails != null -> getCardIconRes(viewableCardDetails)
            else -> getPaymentMethodIconRes(
                paymentMethodDetails.paymentMethod,
                paymentMethodDetails.paymentProviderType,
                paymentMethodDetails.viewableCardDetails
            )
        }

        // The chip follows the resolved icon, so a Google Pay icon from any branch, by type or by
        // acquisition source, gets the Google Pay chip.
        val isGooglePay = staticIcon == R.drawable.ic_google_pay_24
        return PaymentMethodIconData(
            icon = IconSource.IconData(staticIcon),
            chipIconModel = buildChipIconModel(isGooglePay = isGooglePay)
        )
    }
}
