package via.rider.components.payment.addpaymentmethod;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import via.rider.frontend.entity.card.CreditCardType;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;

/**
 * Helper to resolve payment-method related resources (backgrounds, icons, colors, etc.)
 */
public final class PaymentMethodResources {

    /**
     * Resolves the background drawable of a button that displays the given payment method.
     *
     * @param paymentMethod The payment method to bind.
     * @return Drawable resource id (0 if not resolved).
     */
    @DrawableRes
    public static int getButtonBackground(@NonNull PaymentMethodInfo paymentMethod) {
        // A generic payment method takes the cash background, whatever type it reports.
        if (paymentMethod.isGenericPaymentMethod()) {
            return R.drawable.bg_cash_button;
        }

        // Types not listed here, such as CREDIT_CARD, VOUCHER or SEPA, resolve to 0.
        switch (paymentMethod.getPaymentMethodType()) {
            case CASH:
                return R.drawable.bg_cash_button;
            case GENERIC_PAYMENT_METHOD:
                return R.drawable.bg_cash_button;
            case NRCC:
                return R.drawable.bg_debit_button;
            case PAYPAL:
                return R.drawable.bg_pay_pal_button;
            case GOOGLE_PAY:
                return R.drawable.bg_google_pay_button;
            case WALLET:
                return getWalletButtonBackground(paymentMethod);
            case OPAL_PAY:
                return R.drawable.bg_opal_pay_button;
            default:
                return 0;
        }
    }

    /**
     * Resolves the payment method logo.
     *
     * @param paymentMethod The payment method to bind.
     * @return Drawable resource id for the logo (0 if not resolved).
     */
    @DrawableRes
    public static int getPaymentMethodLogo(@NonNull PaymentMethodInfo paymentMethod) {
        // A generic payment method takes the generic logo before its type is checked.
        if (paymentMethod.isGenericPaymentMethod()) {
            return R.drawable.ic_card_generic_payment_light;
        }

        switch (paymentMethod.getPaymentMethodType()) {
            case CASH:
                return R.drawable.ic_cash_btn_logo;
            case GENERIC_PAYMENT_METHOD:
                return R.drawable.ic_card_generic_payment_light;
            case NRCC:
                return R.drawable.ic_card_debit_btn_logo;
            case PAYPAL:
                return R.drawable.ic_pay_pal_btn_logo;
            case GOOGLE_PAY:
                return R.drawable.ic_google_pay_btn_logo;
            case WALLET:
                // Wallets use the dark wallet icon, which resolves only OPAL_CONNECT and gives 0
                // for any other provider.
                return getWalletDarkIcon(paymentMethod.getPaymentProviderType());
            case OPAL_PAY:
                return R.drawable.ic_card_opal_pay_light;
            default:
                return 0;
        }
    }

    /**
     * Resolves the name of the payment method in a string form.
     *
     * @param paymentMethod The payment method to bind.
     * @return The name of the payment method; could return null for unknown payment method.
     */
    @Nullable
    public static String getPaymentMethodName(@NonNull PaymentMethodInfo paymentMethod) {
        // Only generic, CASH, NRCC and GENERIC_PAYMENT_METHOD expose their own name. Every other
        // type yields null, even when the info carries a name.
        if (paymentMethod.isGenericPaymentMethod() ||
                PaymentMethodType.CASH.equals(paymentMethod.getPaymentMethodType()) ||
                PaymentMethodType.NRCC.equals(paymentMethod.getPaymentMethodType()) ||
                PaymentMethodType.GENERIC_PAYMENT_METHOD.equals(paymentMethod.getPaymentMethodType())) {
            return paymentMethod.getName();
        }

        return null;
    }

    /**
     * Resolves the text color of a button that displays the given payment method.
     *
     * @param paymentMethod The payment method to bind.
     * @return ColorRes resource id (0 if not resolved).
     */
    @ColorRes
    public static int getPaymentMethodTextColor(@NonNull PaymentMethodInfo paymentMethod) {
        // White text goes with the cash-style backgrounds, and NRCC uses the primary color.
        // Everything else resolves to 0, which callers must treat as "no color".
        if (paymentMethod.isGenericPaymentMethod() ||
                PaymentMethodType.CASH.equals(paymentMethod.getPaymentMethodType()) ||
                PaymentMethodType.GENERIC_PAYMENT_METHOD.equals(paymentMethod.getPaymentMethodType())) {
            return R.color.white;
        } else if (PaymentMethodType.NRCC.equals(paymentMethod.getPaymentMethodType())) {
            return R.color.colorPrimary;
        }

        return 0;
    }

    /**
     * Maps a payment type to its dark icon. The provider type is read only for WALLET and may be
     * null there.
     */
    @DrawableRes
    public static int getDarkPaymentIcon(@NonNull PaymentMethodType type, PaymentProviderType providerType) {
        switch (type) {
            case CASH:
                return R.drawable.ic_cash_24_dark;
            case CREDIT_CARD:
                return R.drawable.ic_plex_card_cc_dark;
            case GENERIC_PAYMENT_METHOD:
                return R.drawable.ic_card_generic_payment_dark;
            case NRCC:
                return R.drawable.ic_card_debit_dark;
            case VOUCHER:
                return R.drawable.ic_plex_card_voucher_dark;
            case PAYPAL:
                return R.drawable.ic_card_pay_pal_dark;
            case VENMO:
                return R.drawable.ic_card_venmo_dark;
            case GOOGLE_PAY:
                return R.drawable.ic_card_google_pay_dark;
            case WALLET:
                // A null or any non-generic provider falls through to the OPAL_CONNECT icon.
                if (providerType == PaymentProviderType.GENERIC_WALLET) {
                    return R.drawable.ic_card_generic_wallet_dark;
                }
                return R.drawable.ic_card_opal_connect_dark;
            case APPLE_PAY:
                return R.drawable.ic_card_apple_pay_dark;
            case VAULTED_CREDIT_CARD:
                return R.drawable.ic_card_default_dark;
            case OPAL_PAY:
                return R.drawable.ic_card_opal_pay_dark;
            case SEPA:
                return R.drawable.ic_card_sepa_dark;
            default:
                return 0;
        }
    }

    @DrawableRes
    public static int getCreditCardDarkIcon(CreditCardType creditCardType) {
        switch (creditCardType) {
            case MASTER_CARD:
                return R.drawable.ic_card_master_dark;
            case VISA:
                return R.drawable.ic_card_visa_dark;
            case AMEX:
                return R.drawable.ic_card_amex_dark;
            case DISCOVER:
                return R.drawable.ic_card_discover_dark;
            case JCB:
                return R.drawable.ic_card_jcb_dark;
            default:
                return R.drawable.ic_card_default_dark;
        }
    }

    /**
     * Resolves wallet button background.
     *
     * @param paymentMethod The payment method to bind.
     * @return Drawable resource id (0 if not resolved).
     */

    @DrawableRes
    private static int getWalletButtonBackground(PaymentMethodInfo paymentMethod) {
        // Only OPAL_CONNECT wallets get a background, and they share the PayPal button drawable.
        // Any other provider resolves to 0.
        return paymentMethod.getPaymentProviderType() == PaymentProviderType.OPAL_CONNECT
                ? R.drawable.bg_pay_pal_button
                : 0;
    }

    @DrawableRes
    private static int getWalletDarkIcon(PaymentProviderType providerType) {
        // A null provider resolves to 0, like any provider other than OPAL_CONNECT.
        if (providerType == null) {
            return 0;
        }
        switch (providerType) {
            case OPAL_CONNECT:
                return R.drawable.ic_card_opal_connect_dark;
            default:
                return 0;
        }
    }
}
