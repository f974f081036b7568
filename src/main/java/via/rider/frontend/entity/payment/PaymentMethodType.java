/*
 * Payment method kinds. Each holds a server code string, a name string resource, a logo drawable,
 * an expandable flag and a nonce-required flag. Jackson reads a value with forValue(JsonNode),
 * which matches the node's text against the codes, and writes it with getServerType as an integer.
 * CREDIT_CARD, GOOGLE_PAY and APPLE_PAY all use "0". Both lookups return the first match in
 * declaration order, so a code of 0 always resolves to CREDIT_CARD. No constant has code 1, 2 or
 * 9, so those codes resolve to null.
 */
package via.rider.frontend.entity.payment;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;

import hinwech.neumunster.R;

import java.io.Serializable;

import via.rider.infra.logging.ViaLogger;

public enum PaymentMethodType  implements Serializable {
    CREDIT_CARD("0", R.string.cc_credit_card, R.drawable.ic_card_default_dark, true, false),
    GOOGLE_PAY("0", R.string.cc_google_pay, R.drawable.ic_card_google_pay_dark, false, true),
    APPLE_PAY("0", R.string.cc_apple_pay, R.drawable.ic_card_apple_pay_dark, false, false),
    PAYPAL("3", R.string.cc_pay_pal, R.drawable.ic_card_pay_pal_dark, false, false),
    VENMO("4", R.string.cc_venmo, R.drawable.ic_card_venmo_dark, false, false),
    OPAL_PAY("5", R.string.cc_opal_pay, R.drawable.ic_card_opal_pay_dark, false, false),
    CASH("6", R.string.cc_cash, R.drawable.ic_cash_24_dark, false, false),
    VAULTED_CREDIT_CARD("7", R.string.cc_vaulted_credit, R.drawable.ic_card_default_dark, true, false),
    VOUCHER("8", R.string.cc_voucher, R.drawable.ic_plex_card_voucher_dark, true, false),
    WALLET("10", R.string.cc_opal_connect, R.drawable.ic_card_opal_connect_dark, true, false),
    SEPA("11", R.string.cc_sepa, R.drawable.ic_card_sepa_dark, true, false),
    /**
     * NRCC and GENERIC_PAYMENT_METHOD share the same name string and differ in code, logo and
     * nonce flag.
     */
    NRCC("12", R.string.non_tokenized_pm_name, R.drawable.ic_card_debit_dark, false, true),
    GENERIC_PAYMENT_METHOD("13", R.string.non_tokenized_pm_name, R.drawable.ic_card_generic_payment_dark, false, false);

    private static final ViaLogger LOGGER = ViaLogger.getLogger(PaymentMethodType.class);
    @StringRes
    private int mPaymentMethodName;
    @DrawableRes
    private int mPaymentMethodLogo;
    private boolean mIsExpandable;
    private boolean mIsNoncePaymentRequired;
    private String mServerName;

    @JsonIgnore
    PaymentMethodType(String serverName, @StringRes int paymentMethodName, @DrawableRes int paymentMethodLogo, boolean isExpandable, boolean isNoncePaymentRequired) {
        this.mServerName = serverName;
        this.mPaymentMethodName = paymentMethodName;
        this.mPaymentMethodLogo = paymentMethodLogo;
        this.mIsExpandable = isExpandable;
        this.mIsNoncePaymentRequired = isNoncePaymentRequired;
    }

    @JsonCreator
    @Nullable
    public static PaymentMethodType forValue(JsonNode value) {
        for (PaymentMethodType paymentMethodType : PaymentMethodType.values()) {
            if(value != null && !(value instanceof NullNode) && paymentMethodType.isSameServerName(value.asText())) {
                return paymentMethodType;
            }
        }
        return null;
    }

    @JsonIgnore
    @Nullable
    public static PaymentMethodType forValue(String serverType) {
        for (PaymentMethodType paymentMethodType : PaymentMethodType.values()) {
            if(paymentMethodType.isSameServerName(serverType)) {
                return paymentMethodType;
            }
        }
        return null;
    }

    private boolean isSameServerName(String serverName) {
        return this.mServerName.equals(serverName);
    }

    @DrawableRes
    public int getPaymentMethodLogo() {
        return mPaymentMethodLogo;
    }

    @StringRes
    public int getPaymentMethodName() {
        return mPaymentMethodName;
    }

    public String getServerName() {
        return mServerName;
    }

    /**
     * Writes the code as a number, so "10" is written as 10. A code that is not an integer is
     * logged and written as 0, which reads back as CREDIT_CARD.
     */
    @JsonValue
    public int getServerType() {
        try {
            return Integer.parseInt(mServerName);
        } catch (Exception e) {
            LOGGER.warning("Can't parse " + mServerName + " to int", e);
            return 0;
        }
    }

    public boolean isExpandable() {
        return mIsExpandable;
    }

    public boolean isNoncePaymentRequired() {
        return mIsNoncePaymentRequired;
    }

    /**
     * Enum constants are shared across the process, so this changes the flag for every user of the
     * constant, not just one payment method.
     */
    public void setExpandable(final boolean expandable) {
        mIsExpandable = expandable;
    }
}
