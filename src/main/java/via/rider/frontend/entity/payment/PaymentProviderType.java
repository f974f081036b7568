/*
 * Payment providers, each holding the provider name used by the server. There are two lookups by
 * name that behave differently. forValue compares case-sensitively and returns null when nothing
 * matches. fromString, which Jackson uses to read values, ignores case and throws on an unknown
 * name. Writing goes through toString, which builds its text from the constant name rather than
 * from providerName.
 */
package via.rider.frontend.entity.payment;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

import via.rider.util.TextUtil;

public enum PaymentProviderType implements Serializable {

    BRAINTREE("Braintree"),
    ADYEN("Adyen"),
    CREDIT_GUARD("CreditGuard"),
    OPAL_CONNECT("OpalConnect"),
    GENERIC_WALLET("GenericWallet"),
    GENERIC_PAYMENT_PROVIDER("GenericPaymentProvider"),
    /**
     * Unlike the other names, this one starts with a lowercase letter, so only fromString matches
     * it when the incoming text is capitalized.
     */
    WEB_PAYMENT_CLIENT("webPaymentClient"),
    STRIPE_V2("StripeV2"),
    VIA_PAYMENT_CLIENT("ViaPaymentClient");

    private String providerName;

    PaymentProviderType(String serverProviderName) {
        this.providerName = serverProviderName;
    }

    @JsonIgnore
    @Nullable
    public static PaymentProviderType forValue(String serverProviderName) {
        // For example, "braintree" finds nothing here because of the case difference, so the
        // method returns null.
        for (PaymentProviderType providerType : PaymentProviderType.values()) {
            if(providerType.isSameProviderType(serverProviderName)) {
                return providerType;
            }
        }
        return null;
    }

    /**
     * Case-insensitive: "braintree" matches BRAINTREE. Text with no match, null included, ends in
     * IllegalArgumentException rather than null.
     */
    @JsonCreator
    public static PaymentProviderType fromString(String providerName) {
        for (PaymentProviderType type : PaymentProviderType.values()) {
            if (type.getProviderName().equalsIgnoreCase(providerName)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown enum value: " + providerName);
    }

    private boolean isSameProviderType(String serverProviderName) {
        return this.providerName.equals(serverProviderName);
    }

    public String getProviderName() {
        return providerName;
    }

    /**
     * The text comes from the enum constant's name passed through TextUtil.toTitleCase with spaces
     * removed, not from providerName.
     */
    @Override
    @JsonValue
    public String toString() {
        return TextUtil.toTitleCase(super.toString()).replace(" ", "");
    }
}
