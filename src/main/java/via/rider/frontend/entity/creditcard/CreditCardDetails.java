/*
 * Pairs a card's encrypted fields with its viewable ones for JSON. The helper methods read
 * commuter status, billing zip and last four digits straight from the viewable part. When that
 * part is missing they return false or null, so callers never dereference a null viewable part
 * themselves.
 */
package via.rider.frontend.entity.creditcard;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * Jackson uses the private fields and ignores getters, so the helper methods below add no extra
 * keys such as billingZip when an instance is written.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class CreditCardDetails implements Serializable {
    @JsonProperty("encrypted_card_details")
    private EncryptedCardDetails encryptedCardDetails;
    @JsonProperty("viewable_card_details")
    private ViewableCardDetails viewableCardDetails;

    @JsonCreator
    public CreditCardDetails(@JsonProperty("encrypted_card_details") EncryptedCardDetails encryptedCardDetails,
            @JsonProperty("viewable_card_details") ViewableCardDetails viewableCardDetails) {
        this.encryptedCardDetails = encryptedCardDetails;
        this.viewableCardDetails = viewableCardDetails;
    }

    public EncryptedCardDetails getEncryptedCardDetails() {
        return encryptedCardDetails;
    }

    public ViewableCardDetails getViewableCardDetails() {
        return viewableCardDetails;
    }

    /** Whether the card is a commuter benefit card, as its viewable details say. */
    public boolean isCommuterBenefit() {
        // For example, a card read without viewable_card_details reports false here.
        return viewableCardDetails != null && viewableCardDetails.isCommuterBenefit();
    }

    public String getBillingZip() {
        return viewableCardDetails != null ? viewableCardDetails.getBillingZip() : null;
    }

    public String getLastFourDigits() {
        return viewableCardDetails != null ? viewableCardDetails.getLastFourDigits() : null;
    }
}
