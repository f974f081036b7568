/*
 * Tracks a card typed into a form, field by field. Each validate method strips, formats and checks
 * the text, then stores the result that the getters and isValid read later. validateCardNumber
 * also sets cardType, which validateSecurityCode and isSecurityCodeRequired read. The number must
 * therefore be validated before the security code for the code length to match the brand.
 * Accessors such as getNumber and getCardExpiryDate rebuild digits from the raw text each result
 * keeps.
 */
package via.rider.components.payment.creditcard;

import com.braintreepayments.cardform.utils.CardType;
import com.braintreepayments.cardform.utils.DateValidator;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import via.rider.account.model.CardExpiryDate;
import via.rider.frontend.entity.card.CreditCardType;

/**
 * The card being typed into CreditCardFormView: each field as last checked, the brand its number
 * shows, and whether it is a commuter benefit card (its number starts with one of the benefit
 * BINs).
 */
public class CreditCard {
    /**
     * Digits of MM/YY; the formatted date holds one more character for the slash.
     */
    private static final int EXPIRATION_DIGITS = 4;

    /**
     * Stays EMPTY until validateCardNumber runs; the brand-dependent checks read it.
     */
    private CardType cardType = CardType.EMPTY;
    private CardValidationResult cardNumber = empty(CardType.EMPTY.getMaxCardLength());
    private CardValidationResult expirationDate = empty(EXPIRATION_DIGITS + 1);
    private CardValidationResult securityCode = empty(CardType.EMPTY.getSecurityCodeLength());
    /**
     * Integer.MAX_VALUE means the zip has no length limit.
     */
    private CardValidationResult zipCode = empty(Integer.MAX_VALUE);
    private List<String> commuterBenefitBins = Collections.emptyList();
    private boolean zipCodeRequired;

    private static CardValidationResult empty(int maxLength) {
        return new CardValidationResult("", "", false, false, maxLength);
    }

    private static String digits(String text) {
        // Strips every non-digit, so spaces, slashes and letters vanish; null gives an empty
        // string.
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    /** Groups the digits as the brand prints them (for example 4-4-4-4) and checks length and Luhn. */
    public CardValidationResult validateCardNumber(String text) {
        String number = digits(text);
        cardType = CardType.forCardNumber(number);
        StringBuilder formatted = new StringBuilder();
        int[] spaces = cardType.getSpaceIndices();
        // A space goes before each digit whose index is a space index; with indices 4, 8 and 12,
        // sixteen digits become four groups of four, and maxLength is 16 + 3 = 19.
        for (int i = 0; i < number.length(); i++) {
            for (int space : spaces) {
                if (space == i) {
                    formatted.append(' ');
                }
            }
            formatted.append(number.charAt(i));
        }
        // Complete once the digit count reaches the brand's maximum, even if the Luhn check fails.
        cardNumber = new CardValidationResult(text, formatted.toString(), cardType.validate(number),
                number.length() >= cardType.getMaxCardLength(), cardType.getMaxCardLength() + spaces.length);
        return cardNumber;
    }

    /** Formats the date as MM/YY, adding the slash after the month unless the rider is deleting. */
    public CardValidationResult validateExpirationDate(String text, boolean isDeletion) {
        String date = digits(text);
        // Extra digits are dropped, so "122599" is treated as "1225".
        if (date.length() > EXPIRATION_DIGITS) {
            date = date.substring(0, EXPIRATION_DIGITS);
        }
        // Typing "12" gives "12/", but while deleting it stays "12"; otherwise removing the slash
        // would put it straight back. "123" gives "12/3" either way.
        String formatted = date.length() > 2 || (date.length() == 2 && !isDeletion) ? date.substring(0, 2) + "/" + date.substring(2) : date;
        boolean complete = date.length() == EXPIRATION_DIGITS;
        // Month and year are checked by DateValidator only when all four digits are present.
        boolean valid = complete && DateValidator.isValid(date.substring(0, 2), date.substring(2));
        expirationDate = new CardValidationResult(text, formatted, valid, complete, EXPIRATION_DIGITS + 1);
        return expirationDate;
    }

    public CardValidationResult validateSecurityCode(String text) {
        String code = digits(text);
        // The length comes from the brand found by the last validateCardNumber call; valid needs
        // exactly that many digits.
        int length = cardType.getSecurityCodeLength();
        securityCode = new CardValidationResult(text, code, code.length() == length, code.length() >= length, length);
        return securityCode;
    }

    public CardValidationResult validateZipCode(String text) {
        String zip = text == null ? "" : text.trim();
        boolean valid = !zip.isEmpty();
        // The formatted text is the untrimmed input; only its trimmed form decides validity.
        zipCode = new CardValidationResult(text, text == null ? "" : text, valid, valid, Integer.MAX_VALUE);
        return zipCode;
    }

    public CardType getCardType() {
        return cardType;
    }

    /**
     * The card's brand as the server numbers it ({@link CreditCardType} value); null for brands the
     * server does not list.
     */
    @Nullable
    public Integer getCardTypeValue() {
        CreditCardType serverType;
        switch (cardType) {
            case VISA:
                serverType = CreditCardType.VISA;
                break;
            case MASTERCARD:
                serverType = CreditCardType.MASTER_CARD;
                break;
            case AMEX:
                serverType = CreditCardType.AMEX;
                break;
            case DISCOVER:
                serverType = CreditCardType.DISCOVER;
                break;
            case JCB:
                serverType = CreditCardType.JCB;
                break;
            default:
                serverType = null;
                break;
        }
        // Brands outside the five mapped ones, EMPTY included, give null.
        return serverType != null ? serverType.getCardServerName() : null;
    }

    public CardValidationResult getCardNumber() {
        return cardNumber;
    }

    public CardValidationResult getExpirationDate() {
        return expirationDate;
    }

    public CardValidationResult getSecurityCode() {
        return securityCode;
    }

    public CardValidationResult getZipCode() {
        return zipCode;
    }

    /** Maestro cards may be paid without a security code. */
    public boolean isSecurityCodeRequired() {
        // Depends on cardType, so it changes as the number is retyped.
        return cardType != CardType.MAESTRO;
    }

    public void setZipCodeRequired(boolean zipCodeRequired) {
        this.zipCodeRequired = zipCodeRequired;
    }

    public boolean isBillingZipEnabled() {
        return zipCodeRequired;
    }

    public CardValidationResult getBillingZip() {
        return zipCode;
    }

    public void setCommuterBenefitBins(List<String> bins) {
        commuterBenefitBins = bins == null ? Collections.emptyList() : bins;
    }

    public boolean isCommuterBenefitCard() {
        // toString returns the text as typed, so the digits are stripped again here.
        String number = digits(cardNumber.toString());
        for (String bin : commuterBenefitBins) {
            // Null or empty bins are skipped, since every number starts with an empty prefix.
            if (bin != null && !bin.isEmpty() && number.startsWith(bin)) {
                return true;
            }
        }
        return false;
    }

    /** The card number as digits only, the form the payment providers take. */
    public String getNumber() {
        return digits(cardNumber.toString());
    }

    /** The typed expiry split into its two-digit month and two-digit year. */
    public CardExpiryDate getCardExpiryDate() {
        String date = digits(expirationDate.toString());
        // Partial dates are split as far as they go: "1" gives month "1" and an empty year, while
        // "1225" gives "12" and "25".
        String month = date.length() >= 2 ? date.substring(0, 2) : date;
        String year = date.length() > 2 ? date.substring(2, Math.min(date.length(), EXPIRATION_DIGITS)) : "";
        return new CardExpiryDate(month, year);
    }

    public String getLastFourDigits() {
        String number = digits(cardNumber.toString());
        // Numbers of four digits or fewer come back whole.
        return number.length() > 4 ? number.substring(number.length() - 4) : number;
    }

    public boolean isValid() {
        // The security code and zip count only when required, so a Maestro card without a code can
        // still be valid.
        return cardNumber.isValid() && expirationDate.isValid()
                && (!isSecurityCodeRequired() || securityCode.isValid())
                && (!zipCodeRequired || zipCode.isValid());
    }
}
